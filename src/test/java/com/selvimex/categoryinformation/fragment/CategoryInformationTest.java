/*
 * Drives the product category information screen, reached from a new service order's product tree,
 * and checks what it shows. Each test signs in as tech1, opens the tree, taps a brand and then a
 * category name. It then inspects the screen's cards, its expandable section list, the fragment in
 * ctgry_view_container, and the publications list and subscribe button. The tree is built on first
 * use and reused by later openings in the same test. texts flattens a view into its strings for
 * compact comparisons.
 */
package com.selvimex.categoryinformation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selvimex.categoryinformation.activity.ProductCategoryInfoActivity;
import com.selvimex.categoryinformation.common.CategorySection;
import com.selvimex.categoryinformation.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.ProductTreeViewActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product category screen, its sections, New & Updated Publications and the newsletter. */
@RunWith(RobolectricTestRunner.class)
public class CategoryInformationTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * Set by the first openCategory call of a test. JUnit makes a new instance per test, so each
     * test builds the tree once and reuses it, whatever brand a later call passes.
     */
    private ProductTreeViewActivity tree;

    /**
     * tech1: Service Orders, New, the product tree of the order's product, the brand tapped: the
     * tree's categories of that brand.
     */
    private ProductTreeViewActivity productTree(String brand) throws Exception {
        MZActivity_Edit_SO order = Launcher.newServiceOrder(Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders"));
        // The click needs the tree icon to be present, so the test waits for it rather than
        // assuming it.
        Launcher.waitFor(() -> order.findViewById(R.id.mzedittext_tree_icon) != null);
        order.findViewById(R.id.mzedittext_tree_icon).performClick();
        ProductTreeViewActivity opened = (ProductTreeViewActivity) Launcher.startedBy(order);
        ListView list = opened.findViewById(R.id.listView);
        int row = rowOf(list, brand);
        // Tapping the brand row, with a freshly inflated view of it, lists that brand's categories
        // in the same list.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return opened;
    }

    /** Taps the category's name in the tree: the category information it opens. */
    private ProductCategoryInfoActivity openCategory(String brand, String category) throws Exception {
        if (tree == null) {
            tree = productTree(brand);
        }
        ListView list = tree.findViewById(R.id.listView);
        int row = rowOf(list, category);
        // Only the row's txtBrand view is clicked here, not the row itself, and that click opens
        // the category information screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.txtBrand).performClick();
        return (ProductCategoryInfoActivity) Launcher.startedBy(tree);
    }

    private static int rowOf(ListView list, String name) {
        // The index lives in an array so the lambda can leave the matching row in it. Each attempt
        // rescans from 0 and compares each adapter item to the name with equals, so the items must
        // be the plain names.
        int[] row = new int[1];
        Launcher.waitFor(() -> {
            for (row[0] = 0; list.getAdapter() != null && row[0] < list.getAdapter().getCount(); row[0]++) {
                if (name.equals(list.getAdapter().getItem(row[0]))) {
                    return true;
                }
            }
            return false;
        });
        // After a successful wait this is the first matching row. If a name appears twice, the
        // earlier row wins.
        return row[0];
    }

    private static Fragment shown(ProductCategoryInfoActivity activity) {
        SignedInUser.waitFor(() -> true);
        // The section fragment is read from ctgry_view_container after a wait whose condition
        // already holds.
        return activity.getSupportFragmentManager().findFragmentById(R.id.ctgry_view_container);
    }

    /** Lets the replies in flight reach the screen (the subscription lookup shows nothing when it finds none). */
    private static void settle() {
        // Waits about 1.5 seconds of wall time, because a subscription lookup that finds nothing
        // leaves no change to wait for.
        long end = System.currentTimeMillis() + 1500;
        SignedInUser.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void tapSection(ProductCategoryInfoActivity activity, int group) {
        ExpandableListView sections = activity.findViewById(R.id.el_ctgry_sections);
        // A fresh group view is built for the click. The group index doubles as the flat position,
        // which matches only while no earlier group is expanded.
        View row = sections.getExpandableListAdapter().getGroupView(group, false, null, sections);
        sections.performItemClick(row, group, group);
    }

    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        // Walks the view depth-first: each TextView adds its text and a '|', and other leaf views
        // add nothing. A header with a title and "1 Of 3" gives "Category Information|1 Of 3|",
        // plus the text of any arrow buttons, since buttons are TextViews too.
        if (root instanceof TextView) {
            all.append(((TextView) root).getText()).append('|');
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void theCardsAndTheSectionsTheUserMaySeeShowWithThePublicationsCountArea() throws Exception {
        ProductCategoryInfoActivity activity = openCategory("ACME", "PADS");
        String cards = texts(activity.findViewById(R.id.ll_ctgry_cards));
        // The brand card shows its code, name and description in that order.
        assertTrue(cards, cards.contains("BRAND_A|Brand A Condenser Pads|Pads and risers for outdoor condensing units.|"));

        // tech1 may read descriptions (KO_CD_RETRIEVE) but not web links (KO_WL_RETRIEVE)
        ExpandableListView sections = activity.findViewById(R.id.el_ctgry_sections);
        ExpandableListAdapter adapter = sections.getExpandableListAdapter();
        // Three groups: the category information first, then desc and updatePublications. The web
        // links group is absent for tech1.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("desc", ((CategorySection) adapter.getGroup(1)).getSectionCode());
        assertEquals("updatePublications", ((CategorySection) adapter.getGroup(2)).getSectionCode());

        // the publications section shows its count area, the others none
        assertEquals(View.VISIBLE, adapter.getGroupView(2, false, null, sections).findViewById(R.id.ctgry_grp_count).getVisibility());
        assertEquals(View.GONE, adapter.getGroupView(0, false, null, sections).findViewById(R.id.ctgry_grp_count).getVisibility());
    }

    @Test
    public void previousAndNextStepThroughTheSectionsEachShowingItsOwnContent() throws Exception {
        ProductCategoryInfoActivity activity = openCategory("ACME", "PADS");
        tapSection(activity, 0);
        Fragment info = shown(activity);
        // Removing the arrow texts leaves the title and the "1 Of 3" page count.
        assertEquals("Category Information|1 Of 3|", texts(info.getView().findViewById(R.id.ll_ctgry_header)).replace("‹|", "").replace("›|", ""));
        assertEquals("BRAND_A|Brand A Condenser Pads|", texts(info.getView().findViewById(R.id.ll_ctgry_section_content)));

        // Next replaces the fragment in the container, and each press is checked by fragment type
        // and page number.
        info.getView().findViewById(R.id.ctgry_next).performClick();
        Fragment description = shown(activity);
        assertTrue(description instanceof CategoryDescriptionFragment);
        assertEquals("2 Of 3", ((TextView) description.getView().findViewById(R.id.ctgry_pageno)).getText().toString());
        assertEquals("Pads and risers for outdoor condensing units.|", texts(description.getView().findViewById(R.id.ll_ctgry_section_content)));

        // the links section is not listed for tech1: next goes on to the publications
        description.getView().findViewById(R.id.ctgry_next).performClick();
        Fragment publications = shown(activity);
        assertTrue(publications instanceof NewUpdatePublicationFragment);
        assertEquals("3 Of 3", ((TextView) publications.getView().findViewById(R.id.ctgry_pageno)).getText().toString());

        // Previous from page 3 returns to the description fragment.
        publications.getView().findViewById(R.id.ctgry_prev).performClick();
        assertTrue(shown(activity) instanceof CategoryDescriptionFragment);
    }

    @Test
    public void newAndUpdatedPublicationsListsTheCategorysItemsAndATapOpensOne() throws Exception {
        ProductCategoryInfoActivity activity = openCategory("ACME", "PADS");
        tapSection(activity, 2);
        Fragment publications = shown(activity);
        final RecyclerView list = publications.getView().findViewById(R.id.el_newUpdatedPublicatios);
        assertTrue(SignedInUser.waitFor(() -> list.getAdapter() != null));
        // The category has two items, and the second row is read below.
        assertEquals(2, list.getAdapter().getItemCount());
        // Laying the list out at 1080 by 1920 makes it bind a holder for position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Alternator belt tension", ((TextView) row.findViewById(R.id.txt_tittlevalue)).getText().toString());
        // The document types are joined with ", " in one field.
        assertEquals("Procedure, Checklist", ((TextView) row.findViewById(R.id.txt_valuedocumenttype)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.txt_visitsvalue)).getText().toString());
        assertEquals("2024-06-12", ((TextView) row.findViewById(R.id.txt_updateddatevalue)).getText().toString());

        // Tapping the row's main layout starts WebViewActivity with the item's record id, 9201,
        // and no locale suffix.
        row.findViewById(R.id.ll_mainLayout).performClick();
        final Intent[] opened = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals("com.selvimex.androidutils.webview.WebViewActivity", opened[0].getComponent().getClassName());
        assertEquals("9201", opened[0].getStringExtra("SELECTED_RECORD_ID"));
    }

    @Test
    public void subscribeStoresTheSubscriptionAndUnsubscribeReversesIt() throws Exception {
        ProductCategoryInfoActivity activity = openCategory("BRISK", "COMPRESSORS");
        tapSection(activity, 2);
        final Fragment publications = shown(activity);
        final TextView button = publications.getView().findViewById(R.id.txt_subscribe);
        assertEquals(View.VISIBLE, publications.getView().findViewById(R.id.ll_subscribe).getVisibility());
        // the active newsletter is found first: its id is what the subscription is stored under
        assertTrue(SignedInUser.waitFor(() -> ((NewUpdatePublicationFragment) publications).masterId != null));
        // Waits for the subscription lookup's reply before reading the label, since no reply
        // changes it when there is no subscription.
        settle();
        assertEquals("Subscribe", button.getText().toString());

        // The label is compared with contentEquals because getText returns a CharSequence, not a
        // String.
        button.performClick();
        assertTrue(SignedInUser.waitFor(() -> "Unsubscribe".contentEquals(button.getText())));

        // a fresh screen finds the stored subscription
        ProductCategoryInfoActivity again = openCategory("BRISK", "COMPRESSORS");
        tapSection(again, 2);
        final TextView stored = shown(again).getView().findViewById(R.id.txt_subscribe);
        assertTrue(SignedInUser.waitFor(() -> "Unsubscribe".contentEquals(stored.getText())));

        stored.performClick();
        assertTrue(SignedInUser.waitFor(() -> "Subscribe".contentEquals(stored.getText())));
        // After unsubscribing, a third screen waits for the newsletter id and then settles, so
        // Subscribe is the state read back.
        ProductCategoryInfoActivity third = openCategory("BRISK", "COMPRESSORS");
        tapSection(third, 2);
        final Fragment last = shown(third);
        final TextView after = last.getView().findViewById(R.id.txt_subscribe);
        assertTrue(SignedInUser.waitFor(() -> ((NewUpdatePublicationFragment) last).masterId != null));
        settle();
        assertEquals("Subscribe", after.getText().toString());
    }
}
