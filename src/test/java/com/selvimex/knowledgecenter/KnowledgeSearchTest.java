/*
 * Drives the knowledge search screen through its views in Robolectric: each test starts logged in
 * as tech1 on the screen the home tile opened, types keywords into the action bar, and checks the
 * result cards, the record count, paging, keyword chips, the facet filter, favourites, card
 * display options and copy-link. The helpers share one path: search fills the field, fires the
 * search editor action and polls until the results fragment has a view and a non-empty count.
 * results, records, list and card then all read from that fragment. One StubServerRule instance is
 * started for the whole class.
 */
package com.selvimex.knowledgecenter;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.globalsearch.db.MyDataBaseHelper;
import com.selvimex.knowledgecenter.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.knowledgecenter.db.KCDataBaseHelper;
import com.selvimex.knowledgecenter.fragment.KCGlobalSearchResultsFragment;
import com.selvimex.productfilter.activity.FilterResultsActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The knowledge search as a user runs it, from the launcher (tech1, the Knowledge Center tile)
 * against the stand-in server's knowledge items.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeSearchTest {

    /**
     * A class rule, so one server instance is shared by every test in the class rather than
     * rebuilt per test.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;
    /**
     * The home screen of tech1's login; open taps its tile again to start a second search screen.
     */
    private AppCompatActivity home;
    /**
     * The search screen the tile started for this test; most tests search on it directly.
     */
    private GlobalSearchResultDisplayActivity activity;

    /**
     * Runs before each test, so every test starts from a fresh login and a freshly started search
     * screen.
     */
    @Before
    public void logInAndOpen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        home = Launcher.homeBlock("tech1", "Tech1Pass!", "Knowledge Center");
        // startedBy returns the screen the home screen started; the cast fails the test if the
        // tile opened any other kind of screen.
        activity = (GlobalSearchResultDisplayActivity) Launcher.startedBy(home);
    }

    /** Taps the home screen's Knowledge Center tile again and returns the search screen it opens. */
    private GlobalSearchResultDisplayActivity open() throws Exception {
        AdapterView<?> tiles = home.findViewById(com.selvimex.channelconnect.R.id.home_tiles);
        // Item 0 must still be the Knowledge Center tile, otherwise the click below would open a
        // different module.
        assertEquals("Knowledge Center", tiles.getAdapter().getItem(0));
        // A null view at position 0 still runs the adapter view's item click listener, as a tap on
        // the first tile would.
        tiles.performItemClick(null, 0, 0);
        return (GlobalSearchResultDisplayActivity) Launcher.startedBy(home);
    }

    /** Types the keywords in the action bar's search field, searches and waits for the cards. */
    private KCGlobalSearchResultsFragment search(GlobalSearchResultDisplayActivity screen, String keywords) {
        // The search field lives in the action bar's custom view, not in the activity layout, so
        // it is looked up there.
        View bar = screen.getSupportActionBar().getCustomView();
        EditText field = bar.findViewById(R.id.searchfield);
        // The field must be shown before typing, since a user could only type into a visible
        // field.
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(keywords);
        // Sending IME_ACTION_SEARCH runs the field's editor action listener, the same path as the
        // keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Polls until the container holds the results fragment, its view exists and the count
        // label has text; results is checked first because records dereferences the fragment's
        // view.
        waitFor(() -> results(screen) != null && results(screen).getView() != null
                && records(screen).getText().length() > 0);
        return results(screen);
    }

    private static KCGlobalSearchResultsFragment results(GlobalSearchResultDisplayActivity screen) {
        Object fragment = screen.getSupportFragmentManager().findFragmentById(R.id.display_result);
        // Returns null while the container holds no fragment or a different kind of fragment,
        // which lets search poll before results arrive.
        return fragment instanceof KCGlobalSearchResultsFragment ? (KCGlobalSearchResultsFragment) fragment : null;
    }

    private static TextView records(GlobalSearchResultDisplayActivity screen) {
        // The count label reads for example Records 18; callers may use it only after results
        // returns a fragment that has a view.
        return results(screen).getView().findViewById(R.id.txt_no_of_records);
    }

    private static ListView list(GlobalSearchResultDisplayActivity screen) {
        return results(screen).getView().findViewById(R.id.listViewResults);
    }

    /** Lays the list out on a screen and scrolls it down to its last row. */
    private static void scrollToTheEnd(ListView list) {
        // The first measure and layout at 900 by 1800 pixels give the list a size and child rows,
        // because setSelection has no rows to place on a list that was never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1800);
        // Selects the last row: with 20 rows this is position 19.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Laying out a second time applies the selection, so the last row is on screen; the paging
        // test expects this to make the screen ask for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1800);
    }

    private static View card(GlobalSearchResultDisplayActivity screen, int position) {
        ListView list = list(screen);
        // Builds a fresh row view for the position straight from the adapter, with no recycled
        // view, so it works for rows that are not laid out; it is not the view shown in the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void twoKeywordsShowTheMatchingCardsWithTheirCountAndAnUnknownWordShowsNone() {
        search(activity, "hydraulic pump");
        // The label and the adapter agree: 18 records, all of them on one page.
        assertEquals("Records 18", records(activity).getText().toString());
        assertEquals(18, list(activity).getAdapter().getCount());
        TextView title = card(activity, 0).findViewById(R.id.kcResultTitle);
        assertEquals("Hydraulic pump workshop manual", title.getText().toString());

        // a tap on the keywords goes back to the keyword entry of the global search
        LinearLayout keywords = activity.getSupportActionBar().getCustomView().findViewById(R.id.layout_dynamic_keywords_display);
        // Tapping the keyword area starts the global search's own screen, so it is checked by full
        // class name, as it shares the imported class's simple name.
        keywords.performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity.class.getName(),
                entry.getComponent().getClassName());
        // This result can be held in a variable of the imported type only because the global
        // search class is a subtype of it, so the same helpers drive both screens.
        GlobalSearchResultDisplayActivity global = Robolectric.buildActivity(
                com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity.class, entry).setup().get();
        EditText field = global.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        // The keywords travel in the intent, so the new screen's field is already filled in.
        assertEquals("hydraulic pump", field.getText().toString());
        // An unknown word gives a zero count and an empty adapter; search still returns, because
        // the label reads Records 0, which is not empty.
        search(global, "zzyzx");
        assertEquals("Records 0", records(global).getText().toString());
        assertEquals(0, list(global).getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        search(activity, "pump");
        // There are 25 matches but only 20 rows: the first page holds 20 and the rest wait for
        // paging.
        assertEquals("Records 25", records(activity).getText().toString());
        assertEquals(20, list(activity).getAdapter().getCount());

        scrollToTheEnd(list(activity));
        // Passes once the next page's 5 rows are appended, since 20 + 5 = 25.
        waitFor(() -> list(activity).getAdapter().getCount() == 25);
    }

    @Test
    public void removingAKeywordChipSearchesAgainWithTheRest() {
        search(activity, "hydraulic pump");
        LinearLayout keywords = activity.getSupportActionBar().getCustomView().findViewById(R.id.layout_dynamic_keywords_display);
        // The chips sit two levels down: the first child of the keyword layout's first child holds
        // one view per keyword.
        ViewGroup chips = (ViewGroup) ((ViewGroup) keywords.getChildAt(0)).getChildAt(0);
        assertEquals(2, chips.getChildCount());
        // In each chip, child 0 is the keyword text and child 1 is the control that removes it.
        ViewGroup hydraulic = (ViewGroup) chips.getChildAt(0);
        assertEquals("hydraulic", ((TextView) hydraulic.getChildAt(0)).getText().toString());

        // Removing hydraulic leaves pump, so the new search finds pump's 25 records with 20 on the
        // first page, and the same container now holds one chip.
        hydraulic.getChildAt(1).performClick();
        waitFor(() -> "Records 25".equals(records(activity).getText().toString()));
        assertEquals(1, chips.getChildCount());
        assertEquals(20, list(activity).getAdapter().getCount());
    }

    @Test
    public void refiningByAFacetNarrowsTheResultsAndClearingItRestoresThem() {
        search(activity, "pump");
        // The refine icon starts the filter screen for a result, so its intent is read from the
        // started-for-result queue rather than the plain one.
        results(activity).getView().findViewById(R.id.txt_refine_search_icon).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent filterIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FilterResultsActivity.class.getName(), filterIntent.getComponent().getClassName());

        // the facets of the search, with their counts
        FilterResultsActivity filter = Robolectric.buildActivity(FilterResultsActivity.class, filterIntent).setup().get();
        ListView names = filter.findViewById(R.id.list_facet_names);
        assertEquals("category", names.getAdapter().getItem(0));
        ListView values = filter.findViewById(R.id.list_facet_values);
        // Value row 1 has 7 records and shows its name, a dash and its count.
        View engine = values.getAdapter().getView(1, null, values);
        assertEquals("Engine - 7", ((TextView) engine.findViewById(R.id.facetResTxt)).getText().toString());

        values.performItemClick(engine, 1, 1);
        // The filter screen recounts for the chosen value before anything is applied, so the label
        // must read Records 7 first.
        waitFor(() -> ((TextView) filter.findViewById(R.id.txt_filter_count)).getText().toString().equals("Records 7"));
        filter.findViewById(R.id.btn_apply_filter).performClick();
        Intent narrowed = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // receiveResult hands the filter's OK result to the search screen's onActivityResult,
        // which narrows the cards to 7.
        shadow.receiveResult(filterIntent, Activity.RESULT_OK, narrowed);
        assertEquals("Records 7", records(activity).getText().toString());
        assertEquals(7, list(activity).getAdapter().getCount());

        // open the filter again and clear the chosen value
        results(activity).getView().findViewById(R.id.txt_refine_search_icon).performClick();
        Intent again = shadow.getNextStartedActivityForResult().intent;
        FilterResultsActivity filter2 = Robolectric.buildActivity(FilterResultsActivity.class, again).setup().get();
        ListView values2 = filter2.findViewById(R.id.list_facet_values);
        // On reopening, the chosen value is listed first and its clear control is visible.
        View chosen = values2.getAdapter().getView(0, null, values2);
        TextView clear = chosen.findViewById(R.id.facetResClearTxt);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Clearing the value restores the unfiltered count of 25; once applied, the list is back
        // to a first page of 20.
        waitFor(() -> ((TextView) filter2.findViewById(R.id.txt_filter_count)).getText().toString().equals("Records 25"));
        filter2.findViewById(R.id.btn_apply_filter).performClick();
        shadow.receiveResult(again, Activity.RESULT_OK, shadowOf(filter2).getResultIntent());
        assertEquals("Records 25", records(activity).getText().toString());
        assertEquals(20, list(activity).getAdapter().getCount());
    }

    @Test
    public void theFilterAfterASearchThatFoundNothingSaysItCannotLoad() {
        search(activity, "zzyzx");
        assertEquals("Records 0", records(activity).getText().toString());
        results(activity).getView().findViewById(R.id.txt_refine_search_icon).performClick();
        // With zero records, the refine icon shows a toast instead of starting the filter; the
        // text is compared exactly, leading space included.
        assertEquals(" Cannot load Filter !", ShadowToast.getTextOfLatestToast());
    }

    /** tech1's features include the copy-link icon; tech3's don't, and his cards have none. */
    @Test
    public void theCopyLinkIconShowsOnlyForAUserWithItsFeature() throws Exception {
        search(activity, "pump");
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.copyClipBoard).getVisibility());

        // A second home screen, logged in as tech3, opens its own search screen, where the card's
        // copy-link icon follows that user's features.
        GlobalSearchResultDisplayActivity other = (GlobalSearchResultDisplayActivity) Launcher.startedBy(
                Launcher.homeBlock("tech3", "Tech3Pass!", "Knowledge Center"));
        search(other, "pump");
        assertEquals(View.GONE, card(other, 0).findViewById(R.id.copyClipBoard).getVisibility());
    }

    @Test
    public void hideSummaryAndHideMetadataChangeTheCardsAndAreKept() throws Exception {
        search(activity, "pump");
        // Both check boxes are on the results fragment, not on the cards; each click flips a
        // setting the cards read when they are built.
        results(activity).getView().findViewById(R.id.hideSummary).performClick();
        results(activity).getView().findViewById(R.id.hideMetaData).performClick();
        assertEquals(View.GONE, card(activity, 0).findViewById(R.id.kcResultSummary).getVisibility());
        assertEquals(View.GONE, card(activity, 0).findViewById(R.id.kcResultDetails).getVisibility());

        // A new search screen started from the home tile must read the stored settings: the check
        // box starts checked and cards are built without summary and details.
        GlobalSearchResultDisplayActivity next = open();
        search(next, "pump");
        assertTrue(((android.widget.CheckBox) results(next).getView().findViewById(R.id.hideSummary)).isChecked());
        assertEquals(View.GONE, card(next, 0).findViewById(R.id.kcResultSummary).getVisibility());
        assertEquals(View.GONE, card(next, 0).findViewById(R.id.kcResultDetails).getVisibility());
    }

    @Test
    public void aFavouriteSearchIsStoredAndShownAsFavouriteNextTime() throws Exception {
        search(activity, "pump");
        Button favourite = activity.getSupportActionBar().getCustomView().findViewById(R.id.button_favourite);
        assertEquals(app.getString(R.string.KC_ICON_NOT_FAVOURITE), favourite.getText().toString());
        // The tap stores the keywords; isFavourite gives 1 for a stored search, and the button
        // text switches between the two string resources.
        favourite.performClick();
        assertEquals(1, new KCDataBaseHelper(app).isFavourite("pump"));

        GlobalSearchResultDisplayActivity next = open();
        search(next, "pump");
        Button favouriteNext = next.getSupportActionBar().getCustomView().findViewById(R.id.button_favourite);
        assertEquals(app.getString(R.string.KC_ICON_FAVOURITE), favouriteNext.getText().toString());
        // Only checks that the global search helper can still open a readable database.
        assertNotNull(new MyDataBaseHelper(app).getReadableDatabase());
    }

    @Test
    public void copyLinkPutsTheItemAddressOnTheClipboardAndATapOpensTheItem() {
        search(activity, "pump");
        // Row 2's copy control puts the item's full address on the primary clip, while the page
        // intent later carries only its path.
        card(activity, 2).findViewById(R.id.copyClipBoard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:8089/knowledge/9001/topic2.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View row = card(activity, 2);
        list(activity).performItemClick(row, 2, 2);
        // the item's page among the screens started (a search screen the app also starts is passed over)
        ShadowActivity shadow = shadowOf(activity);
        // A one-slot array lets the lambda below keep the intent it finds.
        Intent[] page = new Intent[1];
        waitFor(() -> {
            // Each call takes the next started-for-result intent off the queue, so intents that
            // are not the web view page are consumed and passed over.
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && WebViewActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                page[0] = next.intent;
            }
            return page[0] != null;
        });
        Intent opened = page[0];
        assertEquals("/knowledge/9001/topic2.html", opened.getStringExtra("ACCESS_URL"));
        // The page also receives the tapped record's id as an extra.
        assertEquals("9003", opened.getStringExtra("SELECTED_RECORD_ID"));
    }
}
