/*
 * Runs two downloads from Knowledge Center search as tech3: a PDF found by "levelling" and a book
 * found by "workshop manual". It then turns the network off and opens and deletes them in Offline
 * Documents. downloadFirstCard carries each download to completion: it taps the card's icon,
 * answers the folder prompt only when one has a name field, and runs DownloadService by hand with
 * the intent the app queued, because Robolectric records service starts instead of running them.
 * After each download the test waits for the document's record in the sb_knowledge_center
 * Couchbase database. documents and rowOf then expand and lay out the list and map a folder name
 * to its first document's flat row, which both the item clicks and the long-press delete rely on.
 */
package com.selvimex.channelconnect.fragment;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.common.PDFViewerActivity;
import com.selvimex.couchbase.CDBOfflineDataModel;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.fragment.KCSummeryListFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * From the launcher: a knowledge PDF and a book are downloaded from their search cards, then found
 * with the network off in Offline Documents, where the PDF opens in the viewer and the book opens and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDocumentsJobsTest {
    /**
     * Names the Couchbase database used for record lookups, and also the folder under
     * KNOWLEDGE_CNTR where the downloaded files are kept.
     */
    private static final String SB = "sb_knowledge_center";

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** Searches the words, taps the first card's download icon, names a folder when asked and runs the download. */
    private static void downloadFirstCard(AppCompatActivity search, String words) {
        // The search field lives in the action bar's custom view, not in the activity layout.
        EditText field = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.listViewResults) != null
                && ((ListView) search.findViewById(R.id.listViewResults)).getAdapter() != null
                && ((ListView) search.findViewById(R.id.listViewResults)).getAdapter().getCount() > 0);
        ListView cards = search.findViewById(R.id.listViewResults);
        // Builds the first card's view straight from the adapter; the click goes to that view's
        // icon, and the same icon's text is later polled for the done mark.
        TextView icon = cards.getAdapter().getView(0, null, cards).findViewById(R.id.img_Status);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog folder = ShadowDialog.getLatestDialog();
        // The folder step runs only when the latest dialog has a name field; otherwise no folder
        // is typed before waiting for the service.
        if (folder.findViewById(R.id.et_brandname) != null) {
            ((EditText) folder.findViewById(R.id.et_brandname)).setText("Checklists");
            folder.findViewById(R.id.createfolder).performClick();
        }
        // Waits until the app has queued the download service's start, then takes that intent off
        // the queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records service starts, so the service is built with the queued intent
        // and its start command is run here with start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // the card shows the done mark once the download has told the list
        waitFor(() -> search.getString(R.string.ICON_DOWNLOAD_DONE).equals(icon.getText().toString()));
    }

    /** The documents' rows, each folder opened and laid out. */
    private static ExpandableListView documents(Activity screen) {
        // Expands every folder and lays the list out at 900 by 1800 pixels, so child rows exist
        // for getChildAt and for item clicks.
        ExpandableListView list = screen.findViewById(R.id.expand_list);
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            list.expandGroup(group);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1800);
        return list;
    }

    /** The flat position of the folder's first document. */
    private static int rowOf(ExpandableListView list, String folder) {
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            if (((CDBOfflineDataModel) list.getExpandableListAdapter().getGroup(group)).getBrand().equals(folder)) {
                // Takes child 0 of the matching group; the flat position counts the group headers
                // before it, so child 0 of an expanded first group is at 1.
                return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
            }
        }
        throw new AssertionError(folder);
    }

    @Test
    public void withoutNetworkADownloadedPdfOpensInTheViewer_aDownloadedBookOpensAndIsDeleted() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech3", "Tech3Pass!", "Knowledge Center");
        AppCompatActivity search = (AppCompatActivity) Launcher.startedBy(home);
        downloadFirstCard(search, "levelling");
        // The search screen is reused for the second download once the first record is stored.
        waitFor(() -> CouchbaseHandler.getInstance().getDocumentIfExist("5002", SB) != null);
        downloadFirstCard(search, "workshop manual");
        waitFor(() -> CouchbaseHandler.getInstance().getDocumentIfExist("9001", SB) != null);
        // Finishing search brings back home, whose tiles start Offline Documents.
        search.finish();

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection, so both opens below must use the
        // stored copies.
        shadowOf(network).setActiveNetworkInfo(null);
        AdapterView<?> tiles = home.findViewById(com.selvimex.channelconnect.R.id.home_tiles);
        // The tile's label is checked first so that the click by position opens the expected
        // screen.
        assertEquals("Offline Documents", tiles.getAdapter().getItem(1));
        // A null view is allowed here; the adapter's listener receives position 1 and id 1.
        tiles.performItemClick(null, 1, 1);
        Activity offline = Launcher.startedBy(home);
        waitFor(() -> offline.findViewById(R.id.expand_list) != null
                && ((ExpandableListView) offline.findViewById(R.id.expand_list)).getExpandableListAdapter() != null);

        ExpandableListView list = documents(offline);
        int pdf = rowOf(list, "Checklists");
        // The PDF, filed under Checklists, opens in PDFViewerActivity, whose first child shows the
        // file name and page count.
        list.performItemClick(list.getChildAt(pdf), pdf, list.getItemIdAtPosition(pdf));
        Activity viewer = Launcher.startedBy(offline);
        assertTrue(viewer instanceof PDFViewerActivity);
        assertEquals("levelling-checklist.pdf (1 page)",
                ((TextView) ((ViewGroup) viewer.findViewById(R.id.pdfViewer)).getChildAt(0)).getText().toString());

        int book = rowOf(list, "Workshop Manuals");
        // Clears the static list before the book is opened, so a value left from an earlier open
        // in this process cannot be mistaken for this one's.
        KCSummeryListFragment.LIST_OF_URLS = null;
        list.performItemClick(list.getChildAt(book), book, list.getItemIdAtPosition(book));
        waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        // The book opens in KCIndexWebViewActivity, and the static DOCUMENT then holds its text,
        // which includes a known section heading.
        assertEquals(KCIndexWebViewActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(KCSummeryListFragment.DOCUMENT.contains("3. Outlet pressure"));

        // a long press on the book, Delete, and Yes: its record and files go
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(book), book, list.getExpandableListPosition(book));
        // Item 1 of the long-press menu is Delete; its confirmation dialog then becomes the
        // latest, and its positive button confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes both the Couchbase record and the files under
        // KNOWLEDGE_CNTR/sb_knowledge_center/9001 in the app's files folder.
        assertNull(CouchbaseHandler.getInstance().getDocumentIfExist("9001", SB));
        assertFalse(new File(offline.getFilesDir(), "KNOWLEDGE_CNTR/" + SB + "/9001").exists());
        // Laid out again, the list has one folder left, because the Workshop Manuals group goes
        // with its only document.
        assertEquals(1, documents(offline).getExpandableListAdapter().getGroupCount());
    }
}
