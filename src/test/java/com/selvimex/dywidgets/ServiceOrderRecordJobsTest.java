/*
 * Exercises the service-order record screen and the screens it starts. Each test signs in as tech1
 * and opens the Service Orders block. When the record screen starts an activity for a result, the
 * test builds that activity from the captured intent, drives it, and hands its result back through
 * onActivityResult. It then reads the order's JSON from domObjJSonString. The last two tests save
 * through the page's Save and reopen orders from the inbox. The helpers walk the view tree to find
 * a labelled business-entity field, its box, product-tree rows and the breadcrumb.
 */
package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start: a new service order's dealer, contact and product fields (Service Orders
 * tile, New); a new order and an edited inbox order saved from the page's Save.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderRecordJobsTest {

    /**
     * Class rule: one server and store for all of this class's tests.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void aDealerSearchedByNameIsPickedFromTheResults_ATypedCodeIsLookedUpOnlyAfterThePause() throws Exception {
        MZActivity_Edit_SO order = newOrder();
        View dealer = field(order, "Dealer");
        box(dealer).setText("acme");
        // The search icon starts the lookup results screen for a result; the request code checked
        // below is 6003.
        dealer.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon).performClick();
        ShadowActivity.IntentForResult search = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(6003, search.requestCode);
        // The results screen is built from the captured intent. Its rows read name, newline, code,
        // two of them for "acme".
        LookupSearchResultDisplayActivity results = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, search.intent).setup().get();
        ListView list = results.findViewById(R.id.lookup_results_list);
        assertTrue(SignedInUser.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("Acme Supply\nBE-100", list.getAdapter().getItem(0));
        assertEquals("Acme Parts West\nBE-101", list.getAdapter().getItem(1));

        // Picks row 1 (BE-101). The screen's result is passed back by hand, and idling runs what
        // the order posts in response.
        list.performItemClick(null, 1, 1);
        order.onActivityResult(search.requestCode, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The picked dealer's code and name are written into the order's JSON under "dealer".
        JSONObject picked = new JSONObject(order.domObjJSonString).getJSONObject("dealer");
        assertEquals("BE-101", picked.getString("code"));
        assertEquals("Acme Parts West", picked.getString("name"));
        // the on-selection call answers the order with the stored dealer's details
        assertTrue(SignedInUser.waitFor(() -> order.domObjJSonString.contains("\"typeCode\":\"dealer\"")));
        assertEquals("Acme Parts West", box(field(order, "Dealer")).getText().toString());

        // another dealer's code typed over it is looked up once typing pauses
        box(field(order, "Dealer code")).setText("BE-100");
        // After 3400 ms of idling the order still holds BE-101; 100 ms more brings BE-100. So the
        // typed code is looked up between 3.4 and 3.5 seconds after typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals("BE-101", new JSONObject(order.domObjJSonString).getJSONObject("dealer").getString("code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("BE-100", new JSONObject(order.domObjJSonString).getJSONObject("dealer").getString("code"));
        // The lookup's answer then fills in that dealer's name.
        assertTrue(SignedInUser.waitFor(() -> order.domObjJSonString.contains("\"name\":\"Acme Supply\"")));
    }

    @Test
    public void aNewContactIsCheckedSavedAndReturnedIntoTheOrderAndRemoveClearsIt() throws Exception {
        MZActivity_Edit_SO order = newOrder();
        View contactField = field(order, "Contact");
        // The add icon starts the contact screen for a result; the request code checked below is
        // 1443.
        contactField.findViewById(R.id.mzbeaddresses_add_icon).performClick();
        ShadowActivity.IntentForResult add = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(1443, add.requestCode);
        MZEntityContactActivity contact = Robolectric.buildActivity(MZEntityContactActivity.class, add.intent).setup().get();
        // Waits until the contact form has built its Save button.
        assertTrue(SignedInUser.waitFor(() -> contact.findViewById(R.id.mzbtn) != null));

        // Save with the name empty: the errors are shown, then the screen starts again with them
        contact.findViewById(R.id.mzbtn).performClick();
        AlertDialog errors = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Name: Value is required", shadowOf(errors).getMessage().toString());
        // Dismissing the errors finishes the screen and starts a new copy. The
        // FLAG_ACTIVITY_FORWARD_RESULT flag carries the order's request over to that copy.
        errors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(contact.isFinishing());
        Intent restart = shadowOf(contact).getNextStartedActivity();
        assertTrue("the new screen answers the order", (restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        MZEntityContactActivity again = Robolectric.buildActivity(MZEntityContactActivity.class, restart).setup().get();
        // The restarted screen shows the error text carried over from the failed save.
        assertTrue(SignedInUser.waitFor(() -> again.findViewById(R.id.mzfield_error_text) != null));
        assertEquals("Name: Value is required", ((TextView) again.findViewById(R.id.mzfield_error_text)).getText().toString());

        ((EditText) ((ViewGroup) again.findViewById(R.id.mzfield_value_container)).getChildAt(0)).setText("Jane Doe");
        again.findViewById(R.id.mzbtn).performClick();
        // A valid save stores the contact in beContacts.
        assertTrue(SignedInUser.waitFor(() -> server.store().list("beContacts").toString().contains("Jane Doe")));
        again.onBackPressed();
        // the restarted screen forwards its result to the order's request
        order.onActivityResult(add.requestCode, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jane Doe", new JSONObject(order.domObjJSonString).getJSONObject("contact").getString("name"));

        // Remove empties the contact's name to "" but keeps the "contact" object in the JSON.
        field(order, "Contact").findViewById(R.id.mzbeaddresses_remove_icon).performClick();
        assertEquals("", new JSONObject(order.domObjJSonString).getJSONObject("contact").getString("name"));
    }

    @Test
    public void theProductTreeNarrowsBrandsToModels_AModelShowsItsDetails_ThePickedSkuFillsTheOrder() throws Exception {
        MZActivity_Edit_SO order = newOrder();
        // The tree icon starts the product tree for a result. Its top level lists the brands ACME
        // and BRISK.
        order.findViewById(R.id.mzedittext_tree_icon).performClick();
        ShadowActivity.IntentForResult open = shadowOf(order).getNextStartedActivityForResult();
        ProductTreeViewActivity tree = Robolectric.buildActivity(ProductTreeViewActivity.class, open.intent).setup().get();
        ListView list = tree.findViewById(R.id.listView);
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("ACME", "BRISK"))));

        ((EditText) tree.findViewById(R.id.et_search_entity)).setText("compress");
        tree.findViewById(R.id.txt_entity_search_icon).performClick();
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("BRISK"))));
        ((EditText) tree.findViewById(R.id.et_search_entity)).setText("acme");
        tree.findViewById(R.id.txt_entity_search_icon).performClick();
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("ACME"))));

        // Each row tap goes down one level and adds the tapped row to the breadcrumb.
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
        tap(list, 0);
        assertTrue(SignedInUser.waitFor(() -> rows(list).equals(List.of("AC-100", "AC-200"))));

        // the model's name opens its details on the record screen
        list.getAdapter().getView(1, null, list).findViewById(R.id.txtBrand).performClick();
        Intent[] started = new Intent[1];
        // Each poll takes the next started intent and discards it unless it has the
        // product-details action, so the wait ends on that intent.
        assertTrue(SignedInUser.waitFor(() -> (started[0] = shadowOf(tree).getNextStartedActivity()) != null
                && "com.selvimex.activity_product_details".equals(started[0].getAction())));
        Intent details = started[0];
        // That action resolves, through the manifest, to the record screen class.
        assertEquals(MZActivity_Edit_SO.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(details, 0).activityInfo.name);
        List<String> shown = texts(Robolectric.buildActivity(MZActivity_Edit_SO.class, details).setup().get().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("AC-200 unit") && shown.contains("AC-200") && shown.contains("CONDENSERS"));

        // With AC-200 picked, Submit ends the tree with RESULT_OK, and the result is passed to the
        // order by hand.
        tap(list, 1);
        tree.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        order.onActivityResult(open.requestCode, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The first service request's first product carries the picked path as its sku. The test
        // checks only the "ACME|CONDENSERS|" start and the "AC-200" end, not what lies between.
        String sku = new JSONObject(order.domObjJSonString).getJSONArray("serviceRequests").getJSONObject(0)
                .getJSONArray("product").getJSONObject(0).getString("sku");
        assertTrue(sku, sku.startsWith("ACME|CONDENSERS|") && sku.endsWith("AC-200"));
    }

    @Test
    public void aNewOrderSavedFromThePagesSaveShowsInTheInboxWithWhatWasTyped() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        MZActivity_Edit_SO order = Launcher.newServiceOrder(home);
        Launcher.waitFor(() -> RecordScreen.page(order) != null);
        List<EditText> boxes = RecordScreen.views(RecordScreen.pageTitled(order, "Product"), EditText.class);
        // The first two Product boxes hold the model and the serial.
        boxes.get(0).setText("DV-500");
        boxes.get(1).setText("SN-50001-A");
        save(order);

        // The new order appears as inbox row 2 with code SO-1003. The other tests read SO-1001 at
        // row 0 and SO-1002 at row 1.
        MZActivity_Edit_SO saved = RecordScreen.inboxOrder(home, 2);
        assertEquals("SO-1003", saved.serviceOrder.getEntityCode());
        List<EditText> shown = RecordScreen.views(RecordScreen.pageTitled(saved, "Product"), EditText.class);
        assertEquals("DV-500", shown.get(0).getText().toString());
        assertEquals("SN-50001-A", shown.get(1).getText().toString());
    }

    @Test
    public void anInboxOrdersEditedSerialIsSavedAndTheOrderReopensWithIt() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        MZActivity_Edit_SO order = RecordScreen.inboxOrder(home, 0);
        // Box 1 of the Product page is the serial.
        RecordScreen.views(RecordScreen.pageTitled(order, "Product"), EditText.class).get(1).setText("SN-31007-X");
        save(order);

        // Reopens row 0 through inboxRow and reads the serial back from the same box.
        MZActivity_Edit_SO reopened = RecordScreen.inboxRow(home, 0);
        assertEquals("SO-1001", reopened.serviceOrder.getEntityCode());
        assertEquals("SN-31007-X", RecordScreen.views(RecordScreen.pageTitled(reopened, "Product"), EditText.class)
                .get(1).getText().toString());
    }

    /** Taps the page's Save and waits for the saved record screen to close. */
    private static void save(MZActivity_Edit_SO order) {
        View save = RecordScreen.page(order).findViewById(R.id.options_save);
        // Save must be visible before it is tapped. The helper returns only once the record screen
        // is finishing, which the test takes as a completed save.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        Launcher.waitFor(order::isFinishing);
    }

    private static MZActivity_Edit_SO newOrder() throws Exception {
        MZActivity_Edit_SO order = Launcher.newServiceOrder(Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders"));
        // Waits for the dealer lookup icon, a sign that the business-entity fields are built.
        Launcher.waitFor(() -> order.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon) != null);
        // the user takes a moment before typing: the boxes' first typing pause has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return order;
    }

    /** The business-entity field of the label. */
    private static View field(Activity screen, String label) {
        // Collects the whole view tree and returns the first outline view whose label matches
        // exactly, so "Dealer" never matches "Dealer code". It throws AssertionError if no field
        // has that label.
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), found);
        for (View field : found) {
            if (field.getId() == R.id.be_address_outline_view
                    && label.equals(((TextView) field.findViewById(R.id.mzbeaddresses_lable_text)).getText().toString())) {
                return field;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** The field's box (its id is numbered per field) sits first in the icons' row. */
    private static EditText box(View field) {
        // The parent of the search icon is the icons' row; its child 0 is the box.
        return (EditText) ((ViewGroup) field.findViewById(R.id.mzbeaddresses_lookup_ttf_search_icon).getParent()).getChildAt(0);
    }

    /**
     * Adds the view itself, then each child's subtree in order, so the root comes first.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Any TextView subclass counts, including EditText and Button, so typed values and button
     * labels are in the list too.
     */
    private static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static void tap(ListView list, int position) {
        // Passes a freshly built row view, and uses the position as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // An empty list comes back while the adapter is still null, so waitFor can poll before the
        // tree loads. Each row is built through getView and read from its txtBrand.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtBrand)).getText().toString());
        }
        return rows;
    }

    private static List<String> breadcrumb(ProductTreeViewActivity tree) {
        // The breadcrumb is child 0 of treeSelectionList; each crumb's text is read from
        // text_product_tree_header, in order.
        ViewGroup row = (ViewGroup) ((ViewGroup) tree.findViewById(R.id.treeSelectionList)).getChildAt(0);
        List<String> crumbs = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            crumbs.add(((TextView) row.getChildAt(i).findViewById(R.id.text_product_tree_header)).getText().toString());
        }
        return crumbs;
    }
}
