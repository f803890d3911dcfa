package com.selvimex.channelconnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.offline.DownloadHtmlManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.androidutils.webview.KCOfflineWebViewActivty;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.OfflineDocumentsActivity;
import com.selvimex.channelconnect.adapters.OfflineDownloadsGridAdapter;
import com.selvimex.channelconnect.common.DynamicGridView;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CDBOfflineDataModel;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDocumentsTest {
    private static final String SB = "sb_knowledge_center";
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    /** Signs in and saves the documents for offline use as the document viewer does. */
    private void signInWithDownloads(String loginId, String password) {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, loginId, password);
        CDBOfflineDataHolder.getInstance().setSelectedSBName(SB);
        download("5001", "/knowledge/5001/index.html", "text/html", "Manuals");
        download("5002", "/knowledge/5002/levelling-checklist.pdf", "application/pdf", "Manuals");
        download("5003", "/knowledge/5003/wiring-notes.txt", "text/plain", "Wiring");
    }

    private void download(String id, String url, String type, String folder) {
        final boolean[] done = new boolean[1];
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DownloadHtmlManager.getInstance().download(caller, "Document " + id, "KO", id + "-en_US", url, folder, type,
                "", "", null, new Bundle(), new DownloadListener() {
                    @Override
                    public void onDownloadStarted() {
                    }

                    @Override
                    public void onDownloadProgress(Integer progress) {
                    }

                    @Override
                    public boolean onDownloadCompleted(boolean status, Object object) {
                        done[0] = status;
                        return status;
                    }
                });
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(SignedInUser.waitFor(() -> done[0]));
    }

    /** Opens Offline Documents from its home tile. */
    private OfflineDownloadsFragment openOfflineDocuments() {
        ChannelConnectActivity main = Robolectric.buildActivity(ChannelConnectActivity.class).setup().get();
        for (HomeFragment.SmartBlock tile : HomeFragment.getAllowedSmartBlocks(main)) {
            if (tile.intentKey.equals("ACTIVITY_OFFLINE_DOWNLOADS")) {
                tile.open(main);
            }
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        OfflineDocumentsActivity screen = Robolectric.buildActivity(OfflineDocumentsActivity.class, opened).setup().get();
        assertTrue(SignedInUser.waitFor(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(OfflineDownloadsFragment.class.getName()) != null));
        return (OfflineDownloadsFragment) screen.getSupportFragmentManager().findFragmentByTag(OfflineDownloadsFragment.class.getName());
    }

    private static List<Document> documents() {
        return CouchbaseHandler.getInstance().getSBDocuments(SB);
    }

    private static Document document(String id) {
        for (Document document : documents()) {
            if (document.getProperty("id").equals(id + "-en_US")) {
                return document;
            }
        }
        return null;
    }

    private static void touch(View view, int action, View at) {
        int[] xy = {at.getLeft() + at.getWidth() / 2, at.getTop() + at.getHeight() / 2};
        view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, xy[0], xy[1], 0));
    }

    @Test
    public void theFoldersGridShowsSpaceAndRenamesDeletesAndRearrangesFolders() {
        signInWithDownloads("tech1", "Tech1Pass!");
        OfflineDownloadsFragment fragment = openOfflineDocuments();
        View view = fragment.getView();
        DynamicGridView grid = view.findViewById(R.id.dynamic_grid);
        OfflineDownloadsGridAdapter adapter = (OfflineDownloadsGridAdapter) grid.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Manuals", ((CDBOfflineDataModel) adapter.getItem(0)).getBrand());
        assertTrue(((TextView) view.findViewById(R.id.tv_total_size_ko)).getText().toString().endsWith(" Used"));
        assertTrue(((TextView) view.findViewById(R.id.tv_total_spacevailable)).getText().toString().startsWith("Total space available: "));

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        fragment.onContextItemSelected(new RoboMenuItem(R.id.rename_item));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_brandname)).setText("Guides");
        rename.findViewById(R.id.ok).performClick();
        assertEquals(List.of("Guides"), document("5001").getProperty("folders"));

        grid = view.findViewById(R.id.dynamic_grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        fragment.onContextItemSelected(new RoboMenuItem(R.id.delete_item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, document("5003"));
        assertFalse(CouchbaseHandler.getInstance().getOutputDirectory(SB, "5003-en_US", app).exists());

        download("5003", "/knowledge/5003/wiring-notes.txt", "text/plain", "Wiring");
        SignedInUser.waitFor(() -> ((DynamicGridView) view.findViewById(R.id.dynamic_grid)).getAdapter().getCount() == 2);
        DynamicGridView rebuilt = view.findViewById(R.id.dynamic_grid);
        rebuilt.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        rebuilt.layout(0, 0, 900, 900);
        view.findViewById(R.id.tv_rearrange_ko).performClick();
        assertTrue(rebuilt.isEditMode());
        touch(rebuilt, MotionEvent.ACTION_DOWN, rebuilt.getChildAt(0));
        touch(rebuilt, MotionEvent.ACTION_MOVE, rebuilt.getChildAt(1));
        touch(rebuilt, MotionEvent.ACTION_UP, rebuilt.getChildAt(1));
        assertEquals("Wiring", ((CDBOfflineDataModel) rebuilt.getAdapter().getItem(0)).getBrand());
    }

    @Test
    public void theDocumentListOpensEachTypeOfflineAndCopiesMovesAndDeletes() {
        signInWithDownloads("tech2", "Tech2Pass!");
        OfflineDownloadsFragment fragment = openOfflineDocuments();
        ExpandableListView list = fragment.getView().findViewById(R.id.expand_list);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        list.expandGroup(0);
        list.expandGroup(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1800);

        // Manuals: 5001 (page), 5002 (PDF: OfflineDocumentsJobsTest opens it from the launcher); Wiring: 5003 (text)
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(KCOfflineWebViewActivty.class.getName(), page.getComponent().getClassName());
        KCOfflineWebViewActivty offlinePage = Robolectric.buildActivity(KCOfflineWebViewActivty.class, page).setup().get();
        String loaded = shadowOf((WebView) offlinePage.findViewById(R.id.offline_webview)).getLastLoadedUrl();
        assertTrue(loaded.startsWith("file://") && loaded.endsWith("5001-en_US/index.html"));

        list.performItemClick(list.getChildAt(4), 4, list.getItemIdAtPosition(4));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("content", text.getData().getScheme());

        // the text document: copy it into Manuals, move that copy to Archive, then delete it from Wiring
        pickAction(list, 4, 0);
        enterFolder("Manuals");
        assertEquals("Copied Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Wiring", "Manuals"), document("5003").getProperty("folders"));

        relayout(list);
        pickAction(list, 3, 2);
        enterFolder("Archive");
        assertEquals("Moved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Wiring", "Archive"), document("5003").getProperty("folders"));

        relayout(list);
        pickAction(list, flatPositionOf(list, "Wiring", 0), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Archive"), document("5003").getProperty("folders"));
    }

    private static void relayout(ExpandableListView list) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1800);
    }

    /** The flat list position of a folder's document. */
    private static int flatPositionOf(ExpandableListView list, String folder, int child) {
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            if (((CDBOfflineDataModel) list.getExpandableListAdapter().getGroup(group)).getBrand().equals(folder)) {
                return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
            }
        }
        throw new AssertionError(folder);
    }

    /** Long-presses the row and picks Copy (0), Delete (1) or Move (2). */
    private static void pickAction(ExpandableListView list, int flatPosition, int which) {
        long packed = list.getExpandableListPosition(flatPosition);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(flatPosition), flatPosition, packed);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(actions).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterFolder(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_brandname)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
