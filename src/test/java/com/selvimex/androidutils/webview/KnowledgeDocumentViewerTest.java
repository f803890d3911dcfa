/*
 * Exercises the knowledge document page, mostly reached as a user would reach it. tech1 signs in
 * through the launcher, searches Knowledge Center or picks a favourite, and taps the result to
 * open WebViewActivity. The tests then read what the page's WebView loaded and with which headers,
 * and send links through its WebViewClient. They also use its menu and download icon, then check
 * the stub server's store or the local Couchbase documents for the effect. One test builds the
 * page from hand-made extras instead.
 */
package com.selvimex.androidutils.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeDocumentViewerTest {
    /**
     * Name of the knowledge store whose Couchbase documents count the downloads. The release-notes
     * test also selects it.
     */
    private static final String SB = "sb_knowledge_center";
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final String base = CommonUtilities.getInstance().getBaseURL(app);

    /** tech1 starts the app, logs in and taps the home tile Knowledge Center: the knowledge search. */
    private static AppCompatActivity knowledgeCenter() throws Exception {
        return (AppCompatActivity) Launcher.startedBy(Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center"));
    }

    /** Searches the keywords, waits for the one card of the title and taps it: the document's page. */
    private static WebViewActivity open(AppCompatActivity search, String keywords, String title) throws Exception {
        EditText field = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        field.setText(keywords);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-element array lets the wait's lambda keep the list it found, since a captured
        // local must be effectively final.
        ListView[] cards = new ListView[1];
        // Waits for exactly one result whose title matches. getView with a null convert view
        // inflates a fresh row just to read its title text.
        Launcher.waitFor(() -> (cards[0] = search.findViewById(R.id.listViewResults)) != null && cards[0].getAdapter() != null
                && cards[0].getAdapter().getCount() == 1 && title.equals(((TextView) cards[0].getAdapter()
                .getView(0, null, cards[0]).findViewById(R.id.kcResultTitle)).getText().toString()));
        // The click goes through the list's own listener, passing that row view at position 0.
        cards[0].performItemClick(cards[0].getAdapter().getView(0, null, cards[0]), 0, 0);
        WebViewActivity page = (WebViewActivity) Launcher.startedBy(search);
        // Idling lets work posted while the page starts run before the caller reads the WebView.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page;
    }

    /** tech1's Knowledge Center, the page of "Condenser pad installation" found by its words. */
    private static WebViewActivity openPadInstallation() throws Exception {
        return open(knowledgeCenter(), "pad installation", "Condenser pad installation");
    }

    /** The extras a release note opens its document with. */
    private Intent document(String id, String accessUrl, String contentType) {
        String title = "Condenser pad installation";
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("ACCESS_URL", accessUrl);
        intent.putExtra("BASE_URL", base);
        intent.putExtra("CONTENT_TYPE", contentType);
        // The record id carries a locale suffix, so id "5009" gives "5009-en_US", while
        // master_EntityId keeps the bare id.
        intent.putExtra("SELECTED_RECORD_ID", id + "-en_US");
        intent.putExtra("master_EntityId", id);
        intent.putExtra("KC_RECORD_TITLE", title);
        intent.putExtra("WEBVIEW_TITLE", title);
        intent.putExtra("IS_KO", true);
        return intent;
    }

    private WebViewActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // action bar and WebView exist when it is returned.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu menuOf(WebViewActivity activity) {
        // A standalone MenuBuilder gives onCreateOptionsMenu a menu whose item visibility can be
        // read. That visibility reflects the page's state at the moment of the call.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void aPageLoadsWithTheSessionCookieAndAPdfThroughThePdfViewer() throws Exception {
        AppCompatActivity search = knowledgeCenter();
        WebViewActivity page = open(search, "pad installation", "Condenser pad installation");
        WebView webView = page.findViewById(R.id.webView1);
        // An HTML document is loaded from the base URL plus its access path, with the session
        // cookie sent as an extra header.
        assertEquals(base + "/knowledge/5001/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie").startsWith("PLAY_SESSION="));
        assertEquals("Condenser pad installation",
                ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.text_webView_actionbar_title)).getText().toString());

        WebViewActivity pdf = open(search, "levelling", "Pad levelling checklist");
        // A PDF result is loaded through the PDF viewer base URL instead, with the same path
        // appended.
        assertEquals(CommonUtilities.getInstance().getPDFViewerBaseUrl(app) + "/knowledge/5002/levelling-checklist.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void theSessionCookieStaysOffALinkToAnotherSite() throws Exception {
        WebViewActivity page = openPadInstallation();
        WebView webView = page.findViewById(R.id.webView1);
        // the page's link to the maker's table, tapped
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/pads.html");
        assertEquals("https://www.example.com/pads.html", shadowOf(webView).getLastLoadedUrl());
        // The link to another host is loaded with no Cookie header. The session cookie goes only
        // with the server's own pages.
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie"));
    }

    /** The page's menu Feedback list lists the user's feedback, each row the fields its display keys name. */
    @Test
    public void theMenuFeedbackListShowsTheFeedbackByItsNamedFields() throws Exception {
        WebViewActivity page = open(knowledgeCenter(), "inlet filter", "Check the pump inlet filter");
        shadowOf(page).clickMenuItem(R.id.menu_feedback_list);
        ListView rows = Launcher.startedBy(page).findViewById(R.id.lookup_results_list);
        Launcher.waitFor(() -> rows.getAdapter().getCount() == 1);
        // Each row is the named fields of one feedback record, joined by a newline.
        assertEquals("VOC-3\nKnowledge Submitted", rows.getAdapter().getItem(0));
    }

    @Test
    public void aVideoLinkIsFetchedAndOpenedOutside() throws Exception {
        WebViewActivity page = openPadInstallation();
        WebView webView = page.findViewById(R.id.webView1);
        // A .3gp link under the base URL leads to a chooser wrapping an intent typed video/3gpp.
        // Its data is a file under /files/KNOWLEDGE_CNTR, so the clip is stored locally before it
        // is handed on.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/media/clip.3gp");
        assertTrue(SignedInUser.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/3gpp", view.getType());
        assertTrue(view.getData().getPath().startsWith("/files/KNOWLEDGE_CNTR/file."));
    }

    @Test
    public void theMenuFavouritesAndUnfavouritesTheDocument() throws Exception {
        // tech1's home tile Favourites, the row of the favourite manual tapped
        Activity favourites = Launcher.startedBy(Launcher.homeBlock("tech1", "Tech1Pass!", "Favourites"));
        RecyclerView list = favourites.findViewById(R.id.favourites_list);
        Launcher.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the RecyclerView makes it bind its two rows. Before layout it
        // has no children to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 900);
        // The two favourites may come in either order, so the row whose name ends in "in
        // Knowledge" is located rather than assumed.
        int manual = ((TextView) list.getChildAt(0).findViewById(R.id.tv_fav_item_name)).getText().toString().endsWith("in Knowledge") ? 0 : 1;
        list.getChildAt(manual).performClick();
        WebViewActivity page = (WebViewActivity) Launcher.startedBy(favourites);
        // The page must first mark itself as a favourite before its menu offers Unfavourite.
        assertTrue(SignedInUser.waitFor(() -> page.isFavorite));
        assertTrue(menuOf(page).findItem(R.id.menu_unfavourite).isVisible());

        shadowOf(page).clickMenuItem(R.id.menu_unfavourite);
        assertTrue(SignedInUser.waitFor(() -> !page.isFavorite));
        // Unfavouriting deletes the UserFavorites record with master_Id "1" on the server.
        assertNull(server.store().find("UserFavorites", "master_Id", "1"));
        assertTrue(menuOf(page).findItem(R.id.menu_favourite).isVisible());

        shadowOf(page).clickMenuItem(R.id.menu_favourite);
        assertTrue(SignedInUser.waitFor(() -> page.isFavorite));
        // Favouriting again creates a new record for entity 9001, and the page keeps that record's
        // master_Id in id_2.
        JsonObject added = server.store().find("UserFavorites", "master_EntityId", "9001");
        assertEquals("Hydraulic pump workshop manual", added.get("master_EntityName").getAsString());
        assertEquals(added.get("master_Id").getAsString(), page.id_2);
    }

    /** Starts the download service the viewer asked for, as the system would. */
    private void runDownloadService() {
        // Peeking waits without consuming. getNextStartedService then takes the intent, so a later
        // call sees only newer starts.
        assertTrue(SignedInUser.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // The service is built with the recorded intent. startCommand(0, 1) runs onStartCommand
        // with no flags and start id 1, as the system would.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void theDocumentIsDownloadedIntoAFolderThenUpdatedAndDeleted() throws Exception {
        WebViewActivity page = openPadInstallation();
        // The img_Status view shows the state as icon text and keeps it in its tag: "1" once
        // downloaded, "0" after deletion.
        TextView download = page.getSupportActionBar().getCustomView().findViewById(R.id.img_Status);
        assertEquals(page.getString(R.string.ICON_DOWNLOAD), download.getText().toString());

        download.performClick();
        // The first tap opens a folder dialog. Typing "Pads" and pressing createfolder asks for
        // the download into that new folder.
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((EditText) chooser.findViewById(R.id.et_brandname_webview)).setText("Pads");
        chooser.findViewById(R.id.createfolder).performClick();
        runDownloadService();
        assertTrue(SignedInUser.waitFor(() -> "1".equals(download.getTag())));
        assertEquals(page.getString(R.string.ICON_DOWNLOAD_DONE), download.getText().toString());
        // One Couchbase document in the knowledge store records the downloaded file.
        assertEquals(1, CouchbaseHandler.getInstance().getSBDocuments(SB).size());

        download.performClick();
        // Tapping a downloaded document asks first. ok starts a fresh download, which ends with
        // the icon visible and the tag still "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        runDownloadService();
        assertTrue(SignedInUser.waitFor(() -> "1".equals(download.getTag()) && download.getVisibility() == android.view.View.VISIBLE));

        download.performClick();
        // Answering no lists the folders as check boxes instead. Checking Pads and confirming
        // deletes the document, which resets the tag to "0" and leaves no stored documents.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        LinearLayout boxes = folders.findViewById(R.id.ll_checkbox);
        assertEquals("Pads", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        folders.findViewById(R.id.btn_ok).performClick();
        assertEquals("0", download.getTag());
        assertTrue(CouchbaseHandler.getInstance().getSBDocuments(SB).isEmpty());
    }

    // Not reached from the launcher: nothing in this build opens the page with IS_IT_FROM_RELEASE_NOTES.
    @Test
    @Config(application = Application.class)
    public void releaseNotesGotItLogsTheReadAndCloses() {
        // Under the plain Application config, the test signs in, starts Couchbase and selects the
        // store itself before building the page.
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
        CouchbaseHandler.getInstance().init(app);
        CDBOfflineDataHolder.getInstance().setSelectedSBName(SB);
        // The release-notes extra and master_Id 9001 mark the page as opened from a release note.
        // 9001 is the id the read is logged under.
        Intent intent = document("5009", "/knowledge/5001/index.html", "text/html");
        intent.putExtra("IS_IT_FROM_RELEASE_NOTES", true);
        intent.putExtra("master_Id", "9001");
        WebViewActivity notes = open(intent);
        // Got it must log a Read action for tech1 against 9001 on the server and then finish the
        // page.
        notes.findViewById(R.id.btnGotIt).performClick();
        assertTrue(SignedInUser.waitFor(notes::isFinishing));
        JsonObject log = server.store().find("UserActionLog", "entityId", "9001");
        assertEquals("Read", log.get("actionType").getAsString());
        assertEquals("tech1", log.get("loginId").getAsString());
    }
}
