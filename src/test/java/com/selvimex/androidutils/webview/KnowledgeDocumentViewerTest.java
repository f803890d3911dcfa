package com.selvimex.androidutils.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KnowledgeDocumentViewerTest {
    private static final String SB = "sb_knowledge_center";
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;
    private String base;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        base = CommonUtilities.getInstance().getBaseURL(app);
        // as CCApplication does at start (the tests run on a plain Application)
        CouchbaseHandler.getInstance().init(app);
        CDBOfflineDataHolder.getInstance().setSelectedSBName(SB);
    }

    /** The extras a knowledge search result opens its document with. */
    private Intent document(String id, String accessUrl, String contentType) {
        return document(id, accessUrl, contentType, "Condenser pad installation");
    }

    private Intent document(String id, String accessUrl, String contentType, String title) {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("ACCESS_URL", accessUrl);
        intent.putExtra("BASE_URL", base);
        intent.putExtra("CONTENT_TYPE", contentType);
        intent.putExtra("SELECTED_RECORD_ID", id + "-en_US");
        intent.putExtra("master_EntityId", id);
        intent.putExtra("KC_RECORD_TITLE", title);
        intent.putExtra("WEBVIEW_TITLE", title);
        intent.putExtra("IS_KO", true);
        return intent;
    }

    private WebViewActivity open(Intent intent) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu menuOf(WebViewActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void aPageLoadsWithTheSessionCookieAndAPdfThroughThePdfViewer() {
        WebViewActivity page = open(document("5001", "/knowledge/5001/index.html", "text/html"));
        WebView webView = page.findViewById(R.id.webView1);
        assertEquals(base + "/knowledge/5001/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie").startsWith("PLAY_SESSION="));
        assertEquals("Condenser pad installation",
                ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.text_webView_actionbar_title)).getText().toString());

        WebViewActivity pdf = open(document("5002", "/knowledge/5002/levelling-checklist.pdf", "application/pdf"));
        assertEquals(CommonUtilities.getInstance().getPDFViewerBaseUrl(app) + "/knowledge/5002/levelling-checklist.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void aVideoLinkIsFetchedAndOpenedOutside() {
        WebViewActivity page = open(document("5001", "/knowledge/5001/index.html", "text/html"));
        WebView webView = page.findViewById(R.id.webView1);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/media/clip.3gp");
        assertTrue(SignedInUser.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/3gpp", view.getType());
        assertTrue(view.getData().getPath().startsWith("/files/KNOWLEDGE_CNTR/file."));
    }

    @Test
    public void theMenuFavouritesAndUnfavouritesTheDocument() {
        WebViewActivity page = open(document("9001", "/knowledge/9001/index.html", "text/html", "Hydraulic pump workshop manual"));
        assertTrue(SignedInUser.waitFor(() -> page.isFavorite));
        assertTrue(menuOf(page).findItem(R.id.menu_unfavourite).isVisible());

        shadowOf(page).clickMenuItem(R.id.menu_unfavourite);
        assertTrue(SignedInUser.waitFor(() -> !page.isFavorite));
        assertNull(server.store().find("UserFavorites", "master_Id", "1"));
        assertTrue(menuOf(page).findItem(R.id.menu_favourite).isVisible());

        shadowOf(page).clickMenuItem(R.id.menu_favourite);
        assertTrue(SignedInUser.waitFor(() -> page.isFavorite));
        JsonObject added = server.store().find("UserFavorites", "master_EntityId", "9001");
        assertEquals("Hydraulic pump workshop manual", added.get("master_EntityName").getAsString());
        assertEquals(added.get("master_Id").getAsString(), page.id_2);
    }

    /** Starts the download service the viewer asked for, as the system would. */
    private void runDownloadService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void theDocumentIsDownloadedIntoAFolderThenUpdatedAndDeleted() {
        WebViewActivity page = open(document("5001", "/knowledge/5001/index.html", "text/html"));
        TextView download = page.getSupportActionBar().getCustomView().findViewById(R.id.img_Status);
        assertEquals(page.getString(R.string.ICON_DOWNLOAD), download.getText().toString());

        download.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((EditText) chooser.findViewById(R.id.et_brandname_webview)).setText("Pads");
        chooser.findViewById(R.id.createfolder).performClick();
        runDownloadService();
        assertTrue(SignedInUser.waitFor(() -> "1".equals(download.getTag())));
        assertEquals(page.getString(R.string.ICON_DOWNLOAD_DONE), download.getText().toString());
        assertEquals(1, CouchbaseHandler.getInstance().getSBDocuments(SB).size());

        download.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        runDownloadService();
        assertTrue(SignedInUser.waitFor(() -> "1".equals(download.getTag()) && download.getVisibility() == android.view.View.VISIBLE));

        download.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        LinearLayout boxes = folders.findViewById(R.id.ll_checkbox);
        assertEquals("Pads", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        folders.findViewById(R.id.btn_ok).performClick();
        assertEquals("0", download.getTag());
        assertTrue(CouchbaseHandler.getInstance().getSBDocuments(SB).isEmpty());
    }

    @Test
    public void releaseNotesGotItLogsTheReadAndCloses() {
        Intent intent = document("5009", "/knowledge/5001/index.html", "text/html");
        intent.putExtra("IS_IT_FROM_RELEASE_NOTES", true);
        intent.putExtra("master_Id", "9001");
        WebViewActivity notes = open(intent);
        notes.findViewById(R.id.btnGotIt).performClick();
        assertTrue(SignedInUser.waitFor(notes::isFinishing));
        JsonObject log = server.store().find("UserActionLog", "entityId", "9001");
        assertEquals("Read", log.get("actionType").getAsString());
        assertEquals("tech1", log.get("loginId").getAsString());
    }

    @Test
    public void attachmentsAndCommentsOpenWithThePagesItem() {
        WebViewActivity page = open(document("5001", "/knowledge/5001/index.html", "text/html"));
        assertTrue(menuOf(page).findItem(R.id.menu_attachment_comments).isVisible());
        assertTrue(SignedInUser.waitFor(() -> {
            shadowOf(page).clickMenuItem(R.id.menu_attachment_comments);
            return shadowOf(app).peekNextStartedActivity() != null;
        }));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.selvimex.global_attachments_comments_activity", next.getAction());
        assertTrue(next.getBooleanExtra("IS_KO", false));
        assertTrue(next.getStringExtra("KNOWLEDGE_ITEM").contains("torque-table.txt"));
    }
}
