/*
 * Checks the Offline Documents folders grid for tech1 and supplies the download and navigation
 * helpers that OfflineDocumentListTest imports statically. download runs a search, requires
 * exactly one card, sends it to a named folder through the create-folder dialog, runs the queued
 * DownloadService by hand and confirms that the stored document lists the folder. offlineDocuments
 * chains downloads from triples of arguments and then opens Offline Documents through the home
 * tile, while document reads a record from the sb_knowledge_center Couchbase database. The test
 * renames and deletes folders through each folder's long-press menu, downloads again, and drags
 * one grid cell onto another with synthetic touch events.
 */
package com.selvimex.channelconnect.fragment;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.channelconnect.adapters.OfflineDownloadsGridAdapter;
import com.selvimex.channelconnect.common.DynamicGridView;
import com.selvimex.couchbase.CDBOfflineDataModel;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Offline Documents from the launcher: documents downloaded from their Knowledge Center search cards into
 * folders, then the folders' grid (tech1; the documents' list: OfflineDocumentListTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDocumentsTest {
    /**
     * The database name for record lookups and output folders; it is package-visible so the list
     * test can use it too.
     */
    static final String SB = "sb_knowledge_center";
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** Searches the words, taps the only card's download icon, types the folder, taps its button and runs the download. */
    static void download(AppCompatActivity search, String words, String folder, String id) {
        EditText field = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-element array lets the lambda keep the list view it finds, because captured locals
        // must be effectively final.
        ListView[] cards = new ListView[1];
        waitFor(() -> (cards[0] = search.findViewById(R.id.listViewResults)) != null && cards[0].getAdapter() != null
                && cards[0].getAdapter().getCount() == 1);
        TextView icon = cards[0].getAdapter().getView(0, null, cards[0]).findViewById(R.id.img_Status);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog folders = ShadowDialog.getLatestDialog();
        ((EditText) folders.findViewById(R.id.et_brandname)).setText(folder);
        folders.findViewById(R.id.createfolder).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start, so the service is built with the queued intent and
        // its start command is run with start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // the card shows the done mark once the download has told the list
        waitFor(() -> search.getString(R.string.ICON_DOWNLOAD_DONE).equals(icon.getText().toString()));
        // The stored record's folders list must now contain the folder, which shows the download
        // reached Couchbase.
        assertTrue(((List<?>) document(id).getProperty("folders")).contains(folder));
    }

    /** From the search that the Knowledge Center tile opened, downloads the documents (words, folder, id), goes back and opens Offline Documents. */
    static Activity offlineDocuments(AppCompatActivity home, String... downloads) throws Exception {
        AppCompatActivity search = (AppCompatActivity) Launcher.startedBy(home);
        // Arguments are read in triples of words, folder and id; a count not divisible by three
        // throws ArrayIndexOutOfBoundsException on the last triple.
        for (int i = 0; i < downloads.length; i += 3) {
            download(search, downloads[i], downloads[i + 1], downloads[i + 2]);
        }
        // Finishing search brings back home so that its Offline Documents tile can be tapped.
        search.finish();
        Launcher.tapTile(home, "Offline Documents");
        Activity offline = Launcher.startedBy(home);
        // The screen counts as ready once its storage-size label is in the view tree.
        waitFor(() -> offline.findViewById(R.id.tv_total_size_ko) != null);
        return offline;
    }

    static Document document(String id) {
        // Returns null when no record has the id, which the deleted-folder check relies on.
        return CouchbaseHandler.getInstance().getDocumentIfExist(id, SB);
    }

    private static void touch(View view, int action, View at) {
        // Aims at the target view's centre in the grid's coordinates: a cell at left 0 with width
        // 300 gives x 150.
        int[] xy = {at.getLeft() + at.getWidth() / 2, at.getTop() + at.getHeight() / 2};
        // Down time and event time are the same and meta state is 0; the event goes straight to
        // the grid's onTouchEvent, bypassing dispatch.
        view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, xy[0], xy[1], 0));
    }

    /** Long-presses the grid's folder and picks the item of its context menu. */
    private static void folderMenu(DynamicGridView grid, int position, String item) {
        // Idles first so that pending layout and posted work settle before the long click.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        int row = 0;
        // Finds the menu row whose text equals the label; a label missing from the menu runs past
        // the adapter's end and throws.
        while (!item.equals(items.getAdapter().getItem(row).toString())) {
            row++;
        }
        shadowOf(menu).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFoldersGridShowsSpaceAndRenamesDeletesAndRearrangesFolders() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center");
        Activity offline = offlineDocuments(home, "wiring notes", "Manuals", "5003", "inlet filter", "Filters", "9003");
        DynamicGridView grid = offline.findViewById(R.id.dynamic_grid);
        OfflineDownloadsGridAdapter adapter = (OfflineDownloadsGridAdapter) grid.getAdapter();
        // Two folders with Manuals first, and storage labels ending in Used and starting with
        // Total space available.
        assertEquals(2, adapter.getCount());
        assertEquals("Manuals", ((CDBOfflineDataModel) adapter.getItem(0)).getBrand());
        assertTrue(((TextView) offline.findViewById(R.id.tv_total_size_ko)).getText().toString().endsWith(" Used"));
        assertTrue(((TextView) offline.findViewById(R.id.tv_total_spacevailable)).getText().toString().startsWith("Total space available: "));

        folderMenu(grid, 0, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_brandname)).setText("Guides");
        rename.findViewById(R.id.ok).performClick();
        // Renaming rewrites the folders entry of the document in that folder, so 5003 now lists
        // only Guides.
        assertEquals(List.of("Guides"), document("5003").getProperty("folders"));

        // Position 1 is Filters, which holds 9003; confirming the delete removes both its record
        // and its output folder.
        folderMenu(offline.findViewById(R.id.dynamic_grid), 1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, document("9003"));
        assertFalse(CouchbaseHandler.getInstance().getOutputDirectory(SB, "9003", offline).exists());

        // back home, downloaded again into Filters: Offline Documents has both folders again, and Filters is dragged before Guides
        offline.finish();
        // Tapping Knowledge Center queues the search screen that offlineDocuments starts from.
        Launcher.tapTile(home, "Knowledge Center");
        Activity again = offlineDocuments(home, "inlet filter", "Filters", "9003");
        DynamicGridView rebuilt = again.findViewById(R.id.dynamic_grid);
        // Filters is back as a second folder after Guides.
        assertEquals(2, rebuilt.getAdapter().getCount());
        // Lays the grid out at 900 pixels square so that its cells have positions for the touch
        // events to aim at.
        rebuilt.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        rebuilt.layout(0, 0, 900, 900);
        // Rearrange switches the grid into edit mode, where a drag moves cells.
        again.findViewById(R.id.tv_rearrange_ko).performClick();
        assertTrue(rebuilt.isEditMode());
        // Pressing on cell 0, moving to cell 1 and releasing there swaps the two, so the adapter's
        // first item becomes Filters.
        touch(rebuilt, MotionEvent.ACTION_DOWN, rebuilt.getChildAt(0));
        touch(rebuilt, MotionEvent.ACTION_MOVE, rebuilt.getChildAt(1));
        touch(rebuilt, MotionEvent.ACTION_UP, rebuilt.getChildAt(1));
        assertEquals("Filters", ((CDBOfflineDataModel) rebuilt.getAdapter().getItem(0)).getBrand());
    }
}
