/*
 * Robolectric tests that drive MZChildEditActivity, the products list of a service request,
 * directly rather than from the app's start. openProducts places the request JSON in the
 * MZDataController singleton and passes the products metadata, sb_name, MODE and an optional error
 * map as extras, then waits for the first page. One test adds a product through
 * MZSubChildEditActivity, feeding its result back by hand, then deletes a row and compares the
 * rows shown with the record's product array. The other builds twelve products with errors keyed
 * product_<row>_<field>, checks the per-row error badge, and checks the error map handed to the
 * sub-child screen.
 */
package com.selvimex.dywidgets;

import static com.selvimex.testsupport.RecordScreen.page;
import static com.selvimex.testsupport.RecordScreen.views;
import static com.selvimex.testsupport.RecordScreen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.androidutils.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The products screen of a service request (MZChildEditActivity) beyond what
 * ServiceOrderInboxRecordJobsTest takes from the app's start: a product added through the
 * sub-child screen, a row's delete, and the rows' error badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZChildEditActivityTest {

    /** The products screen: one repeatable row per product, opening the sub-child screen, and Save. */
    private static final String PRODUCTS_META = "{\"sectionGroups\":[{\"label\":{\"intl\":[{\"name\":\"Products\"}]},\"sections\":["
            + "{\"label\":{\"intl\":[{\"name\":\"Products\"}]},\"fields\":["
            + "{\"type\":\"repeatabledata\",\"label\":{\"intl\":[{\"name\":\"Add Product\"}]},\"attrs\":["
            + "{\"name\":\"repeatMapModalKey\",\"value\":\"product\"},{\"name\":\"actionModalKey\",\"value\":\"launch_child_activity\"},"
            + "{\"name\":\"title\",\"value\":\"Product\"},{\"name\":\"summaryValues\",\"value\":\"product[index].productName,product[index].serialNumber\"}]},"
            + "{\"type\":\"button\",\"label\":{\"intl\":[{\"name\":\"Save\"}]},\"attrs\":[{\"name\":\"importToModalKey\",\"value\":\"save\"}]}]}]}]}";

    /**
     * Three products, P-1 to P-3, so a product appended next goes to zero-based position 3.
     */
    private static final String REQUEST = "{\"product\":["
            + "{\"productCode\":\"P-1\",\"productName\":\"Condenser\",\"serialNumber\":\"SN-1\"},"
            + "{\"productCode\":\"P-2\",\"productName\":\"Compressor\",\"serialNumber\":\"SN-2\"},"
            + "{\"productCode\":\"P-3\",\"productName\":\"Pad\",\"serialNumber\":\"SN-3\"}]}";

    /**
     * Set in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton keeps its section groups between tests; clearing them makes each screen
        // build its own pages.
        MZDataController.getInstance().setSectionGroupArr(null);
    }

    @Test
    public void addingAProductAppendsItAndDeletingARowLeavesTheRecordWithExactlyTheRowsShown() throws Exception {
        MZChildEditActivity products = openProducts(REQUEST, null);
        page(products).findViewById(R.id.addItem).performClick();
        ShadowActivity.IntentForResult started = shadowOf(products).getNextStartedActivityForResult();
        // The add button passes the list's size as the position, so the new product is appended: 3
        // existing rows give 3.
        assertEquals(3, started.intent.getIntExtra("SELECTED_POSITION", -1));
        // Built from the recorded intent, so the sub-child screen receives exactly the extras the
        // products screen passed.
        MZSubChildEditActivity added = Robolectric.buildActivity(MZSubChildEditActivity.class, started.intent).setup().get();
        waitForPages(added);
        List<EditText> boxes = views(page(added), EditText.class);
        boxes.get(0).setText("P-4");
        // The last assertion reads this second box's text back as productName.
        boxes.get(1).setText("Fan");
        withText(added, Button.class, "Save").performClick();
        // The two activities are built separately, so Robolectric does not deliver the result; it
        // is passed by hand. Request code 21855 is the one openRow in
        // ServiceOrderInboxRecordJobsTest asserts for row edits.
        products.onActivityResult(21855, shadowOf(added).getResultCode(), shadowOf(added).getResultIntent());
        waitForPages(products);
        // Three original rows plus the added one gives 4.
        assertEquals(4, rows(products).size());

        // delete the first row
        deleteButton(rows(products).get(0)).performClick();
        // Runs the work queued on the main looper by the delete before the rows and record are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> shown = rows(products);
        // The screen's record JSON must hold the same products, in the same order, as the rows
        // shown.
        JSONArray list = new JSONObject(products.domObjJSonString).getJSONArray("product");
        assertEquals(3, shown.size());
        assertEquals(3, list.length());
        // Each row's summary starts with productName, as summaryValues lists it first. After P-1
        // is deleted the order is Compressor, Pad, Fan.
        for (int i = 0; i < shown.size(); i++) {
            String name = list.getJSONObject(i).getString("productName");
            assertTrue(((TextView) shown.get(i).findViewById(R.id.item_value_text)).getText().toString().startsWith(name));
        }
        // The added product moves from index 3 to index 2 once the first row is removed.
        assertEquals("Fan", list.getJSONObject(2).getString("productName"));
    }

    @Test
    public void theErrorBadgeCountsAnItemsErrorsAndTheSubChildGetsThemUnderItsOwnKeysForTwoDigitRowsToo() throws Exception {
        // Twelve products, P-0 to P-11 named "Item 0" to "Item 11", with no serial numbers, so the
        // last row index has two digits.
        StringBuilder many = new StringBuilder("{\"product\":[");
        for (int i = 0; i < 12; i++) {
            many.append(i == 0 ? "" : ",").append("{\"productCode\":\"P-").append(i).append("\",\"productName\":\"Item ").append(i).append("\"}");
        }
        many.append("]}");
        // Row 1 has two errors and row 11 one; row 2 has none, which the badge checks rely on.
        String errors = "{\"product_1_serialNumber\":{\"code\":\"REQ\",\"shortDesc\":\"Serial Number: Value is required\"},"
                + "\"product_1_productCode\":{\"code\":\"REQ\",\"shortDesc\":\"Product Code: Value is required\"},"
                + "\"product_11_serialNumber\":{\"code\":\"REQ\",\"shortDesc\":\"Serial Number: Value is required\"}}";
        MZChildEditActivity products = openProducts(many.toString(), errors);
        List<View> rows = rows(products);
        TextView badge = (TextView) rows.get(1).findViewById(R.id.noOfErrors);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Both product_1_ entries are counted and product_11_serialNumber is not, so a row's count
        // does not take in a longer index that begins with the same digit.
        assertEquals("2", badge.getText().toString());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.noOfErrors).getVisibility());

        rows.get(11).findViewById(R.id.editBtn).performClick();
        Intent intent = shadowOf(products).getNextStartedActivityForResult().intent;
        // The map handed to row 11's sub-child is keyed by the bare field name, serialNumber, with
        // the product_11_ prefix removed.
        JsonObject errMap = JsonParser.parseString(intent.getStringExtra("ERR_MAP")).getAsJsonObject();
        assertTrue(errMap.has("serialNumber"));
    }

    // ------------------------------------------------------------------ helpers

    private MZChildEditActivity openProducts(String request, String errMap) {
        MZDataController.getInstance().setSectionGroupArr(null);
        // The request reaches the screen through the singleton, not through an extra, so it is set
        // before the activity is built.
        MZDataController.getInstance().setDomObjJSonString(request);
        Intent intent = new Intent(app, MZChildEditActivity.class);
        intent.putExtra("META_JSON", PRODUCTS_META);
        intent.putExtra("sb_name", "SERVICE_REQUEST");
        intent.putExtra("MODE", 4);
        // Without errors the extra is left out altogether, as the first test needs.
        if (errMap != null) {
            intent.putExtra("ERR_MAP", errMap);
        }
        MZChildEditActivity products = Robolectric.buildActivity(MZChildEditActivity.class, intent).setup().get();
        waitForPages(products);
        return products;
    }

    /** The row's delete control (its id is the row's index). */
    private static TextView deleteButton(View row) {
        // Returns the first TextView under the row whose text equals "Delete". contentEquals
        // compares with the view's CharSequence, and the AssertionError fails the test if there is
        // no match.
        for (TextView view : views(row, TextView.class)) {
            if ("Delete".contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no Delete");
    }

    /**
     * Each direct child of the current page's repeatableItemsLayout is one row, in display order.
     * Typed on MZActivity_Edit_SO, it also accepts MZChildEditActivity.
     */
    private static List<View> rows(MZActivity_Edit_SO activity) {
        ViewGroup items = (ViewGroup) page(activity).findViewById(R.id.repeatableItemsLayout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            rows.add(items.getChildAt(i));
        }
        return rows;
    }

    private static void waitForPages(MZActivity_Edit_SO activity) {
        // Polls every 50 ms for up to 10 seconds. On timeout it returns quietly, so the caller's
        // next page lookup is what fails.
        long until = System.currentTimeMillis() + 10000;
        while (page(activity) == null && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test rather than leaving the wait early
                // unnoticed.
                throw new AssertionError(e);
            }
        }
    }
}
