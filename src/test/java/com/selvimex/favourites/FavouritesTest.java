/*
 * Reaches the favourites list as tech1 from the home screen's Favourites tile and checks listing,
 * search, starring and opening an item. Rows are read as child views of a list laid out at a fixed
 * size, so child index equals position while it is unscrolled. The star toggles are checked both
 * on screen and in the stub server's UserFavorites store. Because one static server serves every
 * test, tests that unfavourite an item add it back so later tests still see both favourites.
 * knowledgeRow finds the Knowledge row because the tests do not assume which of the two rows comes
 * first.
 */
package com.selvimex.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** tech1 starts the app, logs in, taps the home tile Favourites and waits for the first list. */
    private static FavouritesListActiviy open() throws Exception {
        // startedBy returns the screen the home tile started, cast to the favourites screen. The
        // list is then polled until its adapter is set.
        FavouritesListActiviy screen = (FavouritesListActiviy) Launcher.startedBy(
                Launcher.homeBlock("tech1", "Tech1Pass!", "Favourites"));
        RecyclerView list = screen.findViewById(R.id.favourites_list);
        assertTrue(SignedInUser.waitFor(() -> list.getAdapter() != null));
        return screen;
    }

    /** The favourites list, measured and laid out so that its rows exist. */
    private static RecyclerView laidOutList(FavouritesListActiviy screen) {
        RecyclerView list = screen.findViewById(R.id.favourites_list);
        // Exact 600 by 900 specs give both rows room to be laid out. Without this layout pass,
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 900);
        return list;
    }

    /** The position of the list's Knowledge favourite (the list holds it and one other). */
    private static int knowledgeRow(RecyclerView list) {
        // Assumes exactly two rows. If row 0's label ends with "in Knowledge", that row is 0;
        // otherwise it is taken to be row 1.
        return rowText(list, 0).endsWith("in Knowledge") ? 0 : 1;
    }

    private static String rowText(RecyclerView list, int position) {
        // Reads a laid-out child view, not an adapter item, so the list must have been laid out
        // since its last data change.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_fav_item_name)).getText().toString();
    }

    private static void search(FavouritesListActiviy screen, String text) {
        ((EditText) screen.findViewById(R.id.et_fav_search_entity)).setText(text);
        // The search runs only when the icon is tapped, not while text is typed.
        screen.findViewById(R.id.txt_entity_search_icon).performClick();
    }

    @Test
    public void listsTheUsersFavouritesAndSearchNarrowsThem() throws Exception {
        FavouritesListActiviy screen = open();
        RecyclerView list = laidOutList(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Set.of("Hydraulic pump workshop manual in Knowledge", "Pump housing in Parts"),
                Set.of(rowText(list, 0), rowText(list, 1)));

        search(screen, "housing");
        assertTrue(SignedInUser.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // After filtering, the list is laid out again so child 0 is the single remaining row.
        list.layout(0, 0, 600, 900);
        assertEquals("Pump housing in Parts", rowText(list, 0));

        // "gasket" matches neither favourite, so the empty message appears and the list itself is
        // hidden.
        search(screen, "gasket");
        TextView empty = screen.findViewById(R.id.txt_msg_noresultsfound);
        assertTrue(SignedInUser.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("No favourites found", empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void theStarRemovesAFavouriteAndAddsItBack() throws Exception {
        FavouritesListActiviy screen = open();
        RecyclerView list = laidOutList(screen);
        int knowledge = knowledgeRow(list);
        View row = list.getChildAt(knowledge);
        View selected = row.findViewById(R.id.img_fav_selection);
        View unselected = row.findViewById(R.id.img_fav_unselection);

        // Tapping the selected star unfavourites the Knowledge item. Once the unselected star
        // shows, the server no longer holds the record with master_Id "1".
        selected.performClick();
        assertTrue(SignedInUser.waitFor(() -> unselected.getVisibility() == View.VISIBLE));
        assertNull(server.store().find("UserFavorites", "master_Id", "1"));
        assertEquals(View.GONE, selected.getVisibility());

        unselected.performClick();
        assertTrue(SignedInUser.waitFor(() -> selected.getVisibility() == View.VISIBLE));
        // The re-added favourite is looked up by master_EntityId "9001", since the master_Id it
        // receives is not asserted. Its name and category are then compared.
        JsonObject again = server.store().find("UserFavorites", "master_EntityId", "9001");
        assertNotNull(again);
        assertEquals("Hydraulic pump workshop manual", again.get("master_EntityName").getAsString());
        assertEquals("Knowledge", again.get("master_EntityCategoryName").getAsString());
    }

    @Test
    public void afterOneRowIsUnfavouritedTheOtherRowsStarUnfavouritesThatRow() throws Exception {
        FavouritesListActiviy screen = open();
        RecyclerView list = laidOutList(screen);
        int knowledge = knowledgeRow(list);
        View first = list.getChildAt(knowledge);
        first.findViewById(R.id.img_fav_selection).performClick();
        assertTrue(SignedInUser.waitFor(() -> first.findViewById(R.id.img_fav_unselection).getVisibility() == View.VISIBLE));

        // In a two-row list, 1 - knowledge gives the other row.
        View other = list.getChildAt(1 - knowledge);
        other.findViewById(R.id.img_fav_selection).performClick();
        assertTrue(SignedInUser.waitFor(() -> other.findViewById(R.id.img_fav_unselection).getVisibility() == View.VISIBLE));
        // The other row's star must remove its own record, master_Id "2", even though the first
        // row was unfavourited before.
        assertNull(server.store().find("UserFavorites", "master_Id", "2"));

        // both are favourites again for the other cases
        other.findViewById(R.id.img_fav_unselection).performClick();
        assertTrue(SignedInUser.waitFor(() -> other.findViewById(R.id.img_fav_selection).getVisibility() == View.VISIBLE));
        first.findViewById(R.id.img_fav_unselection).performClick();
        assertTrue(SignedInUser.waitFor(() -> first.findViewById(R.id.img_fav_selection).getVisibility() == View.VISIBLE));
    }

    @Test
    public void tappingAKnowledgeFavouriteOpensItsPage() throws Exception {
        FavouritesListActiviy screen = open();
        RecyclerView list = laidOutList(screen);
        int knowledge = knowledgeRow(list);

        list.getChildAt(knowledge).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        assertTrue(SignedInUser.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // ACCESS_URL is the relative index page of item 9001, and the entity id is passed as
        // master_EntityId.
        assertEquals("/knowledge/9001/index.html", page.getStringExtra("ACCESS_URL"));
        assertEquals("9001", page.getStringExtra("master_EntityId"));
    }
}
