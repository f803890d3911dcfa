package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.androidutils.R;
import com.selvimex.testsupport.SignedInUser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Issue 11 job 4: the product tree's brands, categories and models with the breadcrumb; a model's details; search narrows a level. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductTreeViewActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "tech1", "Tech1Pass!");
    }

    @Test
    public void brandsThenCategoriesThenModelsWithTheBreadcrumb() {
        ProductTreeViewActivity tree = Robolectric.buildActivity(ProductTreeViewActivity.class).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.listView);
        assertTrue(SignedInUser.waitFor(() -> rows(list).size() == 2));
        assertEquals(List.of("ACME", "BRISK"), rows(list));

        tap(list, 0);
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("CONDENSERS", "PADS"))));
        assertEquals(List.of("ACME"), breadcrumb(tree));

        tap(list, 0);
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("AC-100", "AC-200"))));
        assertEquals(List.of("ACME", "CONDENSERS"), breadcrumb(tree));

        // a breadcrumb tap goes back to that level
        ((ViewGroup) ((ViewGroup) tree.findViewById(R.id.treeSelectionList)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("CONDENSERS", "PADS"))));
        assertEquals(List.of("ACME"), breadcrumb(tree));
    }

    @Test
    public void aModelOpensItsProductDetails() {
        ProductTreeViewActivity tree = Robolectric.buildActivity(ProductTreeViewActivity.class).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.listView);
        assertTrue(SignedInUser.waitFor(() -> rows(list).size() == 2));
        tap(list, 0);
        assertTrue(SignedInUser.waitFor(() -> "categoryListView".equals(list.getTag())));
        tap(list, 0);
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("AC-100", "AC-200"))));

        // the row's name is the link to the model's details
        list.getAdapter().getView(1, null, list).findViewById(R.id.txtBrand).performClick();
        assertTrue(SignedInUser.waitFor(() -> shadowOf(tree).peekNextStartedActivity() != null));
        Intent details = shadowOf(tree).getNextStartedActivity();
        assertEquals("com.selvimex.activity_product_details", details.getAction());
        assertTrue(details.getStringExtra("JSON_STRING"), details.getStringExtra("JSON_STRING").contains("\"name\":\"AC-200 unit\""));
    }

    @Test
    public void aSearchNarrowsTheBrands() {
        ProductTreeViewActivity tree = Robolectric.buildActivity(ProductTreeViewActivity.class).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.listView);
        assertTrue(SignedInUser.waitFor(() -> rows(list).size() == 2));

        ((EditText) tree.findViewById(R.id.et_search_entity)).setText("compress");
        tree.findViewById(R.id.txt_entity_search_icon).performClick();
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("BRISK"))));
    }

    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                rows.add(((TextView) row.findViewById(R.id.txtBrand)).getText().toString());
            }
        }
        return rows;
    }

    private static List<String> breadcrumb(ProductTreeViewActivity tree) {
        ViewGroup row = (ViewGroup) ((ViewGroup) tree.findViewById(R.id.treeSelectionList)).getChildAt(0);
        List<String> crumbs = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            crumbs.add(((TextView) row.getChildAt(i).findViewById(R.id.text_product_tree_header)).getText().toString());
        }
        return crumbs;
    }
}
