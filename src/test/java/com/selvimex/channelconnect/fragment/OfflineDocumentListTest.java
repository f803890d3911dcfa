/*
 * Exercises the Offline Documents list for tech3. Two Knowledge Center documents are downloaded
 * into their folders through OfflineDocumentsTest's helpers, the network is cut, each row is
 * opened, and the text document is then copied, moved and deleted. relayout must run before any
 * row lookup and again after each change, because the list has no child views for collapsed groups
 * or before it is measured and laid out. flatPositionOf turns a folder and document id into a flat
 * index, pickAction opens the long-press menu at that index, and enterFolder answers the folder
 * prompt that follows. Each helper idles the main looper so that toasts and database writes land
 * before the assertions.
 */
package com.selvimex.channelconnect.fragment;

import static com.selvimex.channelconnect.fragment.OfflineDocumentsTest.document;
import static com.selvimex.channelconnect.fragment.OfflineDocumentsTest.offlineDocuments;
import static org.junit.Assert.assertEquals;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.webview.KCOfflineWebViewActivty;
import com.selvimex.couchbase.CDBOfflineDataModel;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Offline Documents from the launcher, the documents' list (tech3): a page and a text downloaded from their
 * Knowledge Center search cards, opened without network, the text copied, moved and deleted. A class of its
 * own, so that it runs as a fresh app process (surefire's fork per class), apart from the folders' grid test.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDocumentListTest {
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void theDocumentListOpensEachTypeOfflineAndCopiesMovesAndDeletes() throws Exception {
        // The arguments come in triples of search words, folder and document id: 9003 goes into
        // Manuals and 5003 into Wiring.
        Activity offline = offlineDocuments(Launcher.homeBlock("tech3", "Tech3Pass!", "Knowledge Center"),
                "inlet filter", "Manuals", "9003", "wiring notes", "Wiring", "5003");
        ConnectivityManager cm = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection, so each open below must be served
        // from the downloaded copies.
        shadowOf(cm).setActiveNetworkInfo(null);
        ExpandableListView list = offline.findViewById(R.id.expand_list);
        relayout(list);

        // Manuals: 9003 (page; the PDF: OfflineDocumentsJobsTest); Wiring: 5003 (text)
        int page = flatPositionOf(list, "Manuals", "9003");
        // performItemClick needs the row's view, which exists only because relayout ran; the id is
        // taken from the list for the same position.
        list.performItemClick(list.getChildAt(page), page, list.getItemIdAtPosition(page));
        KCOfflineWebViewActivty offlinePage = (KCOfflineWebViewActivty) Launcher.startedBy(offline);
        String loaded = shadowOf((WebView) offlinePage.findViewById(R.id.offline_webview)).getLastLoadedUrl();
        // The offline page loads from a file URL ending in the document's folder and index.html,
        // not from the server.
        assertTrue(loaded.startsWith("file://") && loaded.endsWith("9003/index.html"));

        // The text document is not shown inside the app; it goes to a chooser whose wrapped intent
        // carries the text/plain type and a content URI.
        int text = flatPositionOf(list, "Wiring", "5003");
        list.performItemClick(list.getChildAt(text), text, list.getItemIdAtPosition(text));
        Intent chooser = shadowOf(offline).getNextStartedActivity();
        Intent opened = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", opened.getType());
        assertEquals("content", opened.getData().getScheme());

        // the text document: copy it into Manuals, move that copy to Archive, then delete it from Wiring
        pickAction(list, text, 0);
        enterFolder("Manuals");
        assertEquals("Copied Successfully", ShadowToast.getTextOfLatestToast());
        // The document keeps a single record whose folders list gains the target, so a copy adds a
        // folder name instead of a second record.
        assertEquals(List.of("Wiring", "Manuals"), document("5003").getProperty("folders"));

        // The adapter's groups change after each action, so the list is expanded and laid out
        // again before positions are looked up.
        relayout(list);
        // Move (2) from the Manuals entry replaces Manuals with Archive in the folders list and
        // leaves Wiring first.
        pickAction(list, flatPositionOf(list, "Manuals", "5003"), 2);
        enterFolder("Archive");
        assertEquals("Moved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Wiring", "Archive"), document("5003").getProperty("folders"));

        relayout(list);
        // Delete (1) asks for confirmation, and the positive button confirms it; only the Wiring
        // entry is removed, so the document survives in Archive.
        pickAction(list, flatPositionOf(list, "Wiring", "5003"), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Archive"), document("5003").getProperty("folders"));
    }

    /**
     * Expands every group, then measures and lays out at a fixed 900 by 1800 pixels so child views
     * exist; without a layout pass getChildAt returns null and item clicks have no row.
     */
    private static void relayout(ExpandableListView list) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1800);
    }

    /** The flat list position of the folder's document of the id. */
    private static int flatPositionOf(ExpandableListView list, String folder, String id) {
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            CDBOfflineDataModel model = (CDBOfflineDataModel) list.getExpandableListAdapter().getGroup(group);
            // The folder check is part of the loop condition, so documents in groups of other
            // folders are never examined.
            for (int child = 0; model.getBrand().equals(folder) && child < model.getDocumentList().size(); child++) {
                if (id.equals(model.getDocumentList().get(child).getProperty("id"))) {
                    // The flat position counts group headers too: with two expanded groups of one
                    // document each, the second group's document sits at 3 (header 0, child 1,
                    // header 2, child 3).
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                }
            }
        }
        // When no folder and id match, the test fails with both in the message.
        throw new AssertionError(folder + " " + id);
    }

    /** Long-presses the row and picks Copy (0), Delete (1) or Move (2). */
    private static void pickAction(ExpandableListView list, int flatPosition, int which) {
        // Calls the long-click listener directly, passing the packed group and child position as
        // its id.
        long packed = list.getExpandableListPosition(flatPosition);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(flatPosition), flatPosition, packed);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(actions).clickOnItem(which);
        // Idling runs the handling posted by the item click, so the dialog that action opens is
        // the latest one when the caller reaches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the name into the latest dialog and confirms with ok; idling lets the copy or move
     * finish and post its toast before the caller asserts.
     */
    private static void enterFolder(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_brandname)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
