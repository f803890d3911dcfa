/*
 * Opens knowledge items by master id through KCNavigationActivity, and walks a book's index and
 * topic pages. openById builds the navigation screen and returns the intent it starts. The first
 * test signs in directly with the support helper under a plain Application. The other two reach
 * the book through the home screen's Knowledge Center search. The book's chapter links and text
 * sit in static fields of KCSummeryListFragment, and the index position in
 * KCIndexWebViewActivity.currentPosition. The tests read these statics directly, so the values
 * persist beyond any single screen.
 */
package com.selvimex.knowledgecenter;

import static com.selvimex.knowledgecenter.KnowledgeCenterTestSupport.signIn;
import static com.selvimex.knowledgecenter.KnowledgeCenterTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.androidutils.webview.KCGuidedListActivity;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.activity.KCNavigationActivity;
import com.selvimex.knowledgecenter.activity.KCResultDisplayWebViewActivity;
import com.selvimex.knowledgecenter.fragment.KCSummeryListFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Opening a knowledge item by id, a book's index and topic pages (a book downloaded for
 * use without network: channelconnect.fragment.OfflineDocumentsJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBookTest {

    /**
     * Static class rule: one stub server serves all three tests.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * Assigned only by the first test, which is the only one that calls openById.
     */
    private Application app;

    /**
     * Opens an item by id as a form label does (dywidgets.MZLabel starts KCNavigationActivity for a label with
     * navigationType "Knowledge"; no seed form has such a label, so the screen is still built here), and
     * returns the screen it starts.
     */
    private Intent openById(String masterId) {
        Intent intent = new Intent(app, KCNavigationActivity.class);
        intent.putExtra("masterId", masterId);
        KCNavigationActivity navigation = Robolectric.buildActivity(KCNavigationActivity.class, intent).setup().get();
        // peekNextStartedActivity waits without consuming the intent; the following get then takes
        // it, so repeated calls each return their own intent.
        waitUntil(() -> shadowOf(navigation).peekNextStartedActivity() != null);
        return shadowOf(navigation).getNextStartedActivity();
    }

    private static List<String> indexLinks() {
        // The anonymous TypeToken subclass keeps the List<String> element type, so Gson parses the
        // static JSON into a list of link strings.
        return new Gson().fromJson(KCSummeryListFragment.LIST_OF_URLS, new TypeToken<List<String>>() {
        }.getType());
    }

    @Test
    @Config(application = Application.class)
    public void anItemOpenedByIdGoesToTheIndexTheWebViewOrTheGuidedList() {
        // With a plain Application, nothing signs in first, so signIn stores the session before
        // any screen is built.
        app = RuntimeEnvironment.getApplication();
        signIn(app);
        // Item 9001 is a book. It forwards to the index screen with inner_url set to its first
        // topic plus the suffix "_balu_0". Opening it fills three chapter links and the book's
        // document text.
        Intent book = openById("9001");
        assertEquals(KCIndexWebViewActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("/knowledge/9001/topic1.html_balu_0", book.getStringExtra("inner_url"));
        assertEquals(3, indexLinks().size());
        assertTrue(KCSummeryListFragment.DOCUMENT.contains("2. Inlet filter"));

        // Item 9004 is a single topic of book 9001, so it opens the plain web view at topic3 with
        // its own id as the selected record.
        Intent article = openById("9004");
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("/knowledge/9001/topic3.html", article.getStringExtra("ACCESS_URL"));
        assertEquals("9004", article.getStringExtra("SELECTED_RECORD_ID"));

        // Item 9005 opens the web view with an object URN as ACCESS_URL, and must carry a
        // non-empty access_token.
        Intent model = openById("9005");
        assertEquals(WebViewActivity.class.getName(), model.getComponent().getClassName());
        assertEquals("adsk.objects:os.object:selvimex/hydraulic-pump.dwf", model.getStringExtra("ACCESS_URL"));
        assertFalse(model.getStringExtra("access_token").isEmpty());

        // Item 9002 opens the guided list, with its steps carried as text in the GUIDED_LIST
        // extra.
        Intent guided = openById("9002");
        assertEquals(KCGuidedListActivity.class.getName(), guided.getComponent().getClassName());
        assertTrue(guided.getStringExtra("GUIDED_LIST").contains("Check the pump inlet filter"));
    }

    /** tech1: Knowledge Center, search "workshop manual", tap the book's card: the search screen, which starts the book's index. */
    private static AppCompatActivity bookCardTapped() throws Exception {
        AppCompatActivity search = (AppCompatActivity) Launcher.startedBy(Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center"));
        // The search field lives in the action bar's custom view. IME_ACTION_SEARCH triggers the
        // search as the keyboard's search key would.
        EditText field = search.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        field.setText("workshop manual");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView[] cards = new ListView[1];
        // The one-element array lets the lambda keep the list it found. The wait ends only when
        // exactly one card, the book, is shown.
        Launcher.waitFor(() -> (cards[0] = search.findViewById(R.id.listViewResults)) != null
                && cards[0].getAdapter() != null && cards[0].getAdapter().getCount() == 1);
        cards[0].performItemClick(cards[0].getAdapter().getView(0, null, cards[0]), 0, 0);
        return search;
    }

    @Test
    public void aChapterLinkOpensItsTopicAndNextAndPreviousStepThroughTheIndex() throws Exception {
        // Builds the index screen from the intent the tapped card started.
        KCIndexWebViewActivity index = (KCIndexWebViewActivity) Launcher.startedBy(bookCardTapped());
        assertEquals(3, indexLinks().size());
        // The index forwards to its first topic on open. That intent is consumed so the next get
        // returns the chapter link's intent.
        shadowOf(index).getNextStartedActivity(); // the index forwards to its first topic at once

        WebView indexView = index.findViewById(R.id.kc_index_webview);
        // Calls the web view client's URL override directly, as a tapped chapter link would. The
        // "_balu_1" suffix leads to position 1, checked below.
        shadowOf(indexView).getWebViewClient().shouldOverrideUrlLoading(indexView,
                "http://127.0.0.1:8089/knowledge/9001/topic2.html_balu_1");
        Intent topicIntent = shadowOf(index).getNextStartedActivity();
        assertEquals(KCResultDisplayWebViewActivity.class.getName(), topicIntent.getComponent().getClassName());
        assertEquals(1, KCIndexWebViewActivity.currentPosition);

        KCResultDisplayWebViewActivity topic = Robolectric.buildActivity(KCResultDisplayWebViewActivity.class, topicIntent).setup().get();
        WebView page = topic.findViewById(R.id.kc_result_display_webview);
        // The topic screen loads topic2.html without the suffix.
        assertEquals("http://127.0.0.1:8089/knowledge/9001/topic2.html", shadowOf(page).getLastLoadedUrl());

        // Next from topic2 loads topic3, the last of the three links, so the next icon is hidden.
        topic.findViewById(R.id.nextIcon).performClick();
        assertEquals("http://127.0.0.1:8089/knowledge/9001/topic3.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, topic.findViewById(R.id.nextIcon).getVisibility());
        // Two steps back go from topic3 to topic2 to topic1, the first link, so the previous icon
        // is hidden.
        topic.findViewById(R.id.prevIcon).performClick();
        topic.findViewById(R.id.prevIcon).performClick();
        assertEquals("http://127.0.0.1:8089/knowledge/9001/topic1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, topic.findViewById(R.id.prevIcon).getVisibility());
    }

    @Test
    public void aTurnedIndexStillShowsTheBooksChapters() throws Exception {
        AppCompatActivity search = bookCardTapped();
        Intent[] opened = new Intent[1];
        Launcher.waitFor(() -> (opened[0] = shadowOf(search).getNextStartedActivity()) != null);
        // In this test the index is built from the intent the search screen started, polled
        // because it arrives after the card tap.
        ActivityController<KCIndexWebViewActivity> index = Robolectric.buildActivity(KCIndexWebViewActivity.class, opened[0]).setup();

        // Recreating the activity, as on a rotation, must still load the chapter text through
        // loadDataWithBaseURL and keep three chapter links.
        index.recreate();
        WebView page = index.get().findViewById(R.id.kc_index_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("2. Inlet filter"));
        assertEquals(3, indexLinks().size());
    }
}
