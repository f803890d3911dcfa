/*
 * Robolectric tests that start from the home block as tech1 with a class-wide stub server behind
 * the data, and exercise dynamic-form jobs on order SO-1001 or on a new order. Each test checks
 * both the views and the record JSON in domObjJSonString after its edits. Screens opened for a
 * result are built separately with open(), and returnResult hands each finished screen's result to
 * its opener through onActivityResult. The chain record, products, details, reasons is therefore
 * closed in reverse order. The comments test also checks the stub server's store before and after
 * each delete.
 */
package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic-form jobs on tech1's service order SO-1001, opened from the app's start
 * through the Service Orders inbox: its repeatable parts, a part's details dialog, the products of
 * its service request, its related purchase order and its comments; a new order from the
 * inbox's add button.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderInboxRecordJobsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** The inbox's add button opens a new order; saved from the page's Save, the inbox lists it when opened again. */
    @Test
    public void theInboxsAddButtonOpensANewOrderThatIsSavedIntoTheInbox() throws Exception {
        // Signs in and opens the "Service Orders" block.
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        RecordScreen.openInbox(home);
        home.findViewById(R.id.mz_inbox_fab).performClick();
        // Launcher.startedBy gives back the activity started from home by the add button.
        MZActivity_Edit_SO order = (MZActivity_Edit_SO) Launcher.startedBy(home);
        Launcher.waitFor(() -> RecordScreen.page(order) != null);
        // The Product page's first two boxes take the model and the serial number; the serial is
        // read back from the second box.
        List<EditText> boxes = RecordScreen.views(RecordScreen.pageTitled(order, "Product"), EditText.class);
        boxes.get(0).setText("DV-700");
        boxes.get(1).setText("SN-70001-B");
        RecordScreen.page(order).findViewById(R.id.options_save).performClick();
        Launcher.waitFor(order::isFinishing);

        // back to the block's tiles, and its Inbox again
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After SO-1001 and SO-1002 the new order is the third row, index 2, with code SO-1003.
        MZActivity_Edit_SO saved = RecordScreen.inboxOrder(home, 2);
        assertEquals("SO-1003", saved.serviceOrder.getEntityCode());
        assertEquals("SN-70001-B", RecordScreen.views(RecordScreen.pageTitled(saved, "Product"), EditText.class)
                .get(1).getText().toString());
    }

    @Test
    public void aPartAddedAndFilledAndAnotherDeletedLeaveTheRecordWithThePartsShown() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        // The order starts with two parts, CP-10 and CP-20.
        assertEquals(List.of("CP-10", "CP-20"), partCodesShown(record));

        RecordScreen.pageTitled(record, "Part").findViewById(R.id.floatingAddSectionButton).performClick();
        // The add button appends a Part page with an empty code.
        assertEquals(List.of("CP-10", "CP-20", ""), partCodesShown(record));
        // Index 2 is the newly added third Part page.
        RecordScreen.views(partPage(record, 2), EditText.class).get(0).setText("CP-30");

        partPage(record, 0).findViewById(R.id.delete_section_btn).performClick();
        assertEquals(List.of("CP-20", "CP-30"), partCodesShown(record));
        // The parts live at serviceRequests[0].parts and must match the pages shown, in order,
        // after the delete.
        JSONArray parts = new JSONObject(record.domObjJSonString).getJSONArray("serviceRequests").getJSONObject(0).getJSONArray("parts");
        assertEquals(2, parts.length());
        assertEquals("CP-20", parts.getJSONObject(0).getString("partCode"));
        assertEquals("CP-30", parts.getJSONObject(1).getString("partCode"));
    }

    @Test
    public void aPartsDetailsEditedInItsDialogShowInItsRowAfterClose() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        // Tapping the part's row opens its details dialog.
        RecordScreen.pageTitled(record, "Part").findViewById(R.id.fgContainerLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(android.R.id.content);
        RecordScreen.views(content, EditText.class).get(0).setText("Fan blade 12in");
        // The dialog's first button closes it with the edit kept.
        RecordScreen.views(content, Button.class).get(0).performClick();
        assertFalse(dialog.isShowing());

        ViewGroup row = (ViewGroup) RecordScreen.page(record).findViewById(R.id.fgContainerLayout);
        // The row's first child shows the label "Part name: " followed by the new value.
        assertEquals("Part name: Fan blade 12in", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Fan blade 12in", new JSONObject(record.domObjJSonString).getJSONArray("serviceRequests")
                .getJSONObject(0).getJSONArray("parts").getJSONObject(0).getString("partName"));
    }

    @Test
    public void aProductEditedInItsDetailsAndReasonsIsSavedIntoTheServiceRequestWhileBackKeepsAnother() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        RecordScreen.pageTitled(record, "Product");
        RecordScreen.withText(record, Button.class, "Products").performClick();
        // The Products button starts MZChildEditActivity for a result; the intent is recorded, not
        // run.
        ShadowActivity.IntentForResult opened = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(MZChildEditActivity.class.getName(), opened.intent.getComponent().getClassName());
        MZChildEditActivity products = open(MZChildEditActivity.class, opened.intent);
        assertEquals("Equipment Information", products.txtheader.getText().toString());
        // Row 1 shows name and model, then " | ", then the serial number.
        assertEquals("Compressor DV-410 | SN-41002-K", rowText(products, 1));

        // the second product's details, edited, and its reasons one level further
        MZSubChildEditActivity details = openRow(products, 1);
        assertEquals("Product", RecordScreen.title(details));
        // The third box on the product's details page is the serial number, as the row text later
        // shows.
        RecordScreen.views(RecordScreen.page(details), EditText.class).get(2).setText("SN-41002-X");
        RecordScreen.withText(details, Button.class, "Reasons").performClick();
        ShadowActivity.IntentForResult reasonsOpened = shadowOf(details).getNextStartedActivityForResult();
        // The reasons screen is opened under its own sb_name, EQUIPMENT_INFORMATION.
        assertEquals("EQUIPMENT_INFORMATION", reasonsOpened.intent.getStringExtra("sb_name"));
        MZSubChildEditActivity reasons = open(MZSubChildEditActivity.class, reasonsOpened.intent);
        assertEquals("Reasons", RecordScreen.title(reasons));
        RecordScreen.views(RecordScreen.page(reasons), EditText.class).get(0).setText("R-07");
        RecordScreen.views(RecordScreen.page(reasons), EditText.class).get(1).setText("Noisy fan");
        RecordScreen.withText(reasons, Button.class, "Save").performClick();
        // Reasons' result goes to details under the request code details used to open it.
        returnResult(reasons, details, reasonsOpened.requestCode);
        RecordScreen.withText(details, Button.class, "Save").performClick();
        // Details were opened from a row, whose request code openRow asserts as 21855.
        returnResult(details, products, 21855);
        assertEquals("Compressor DV-410 | SN-41002-X", rowText(products, 1));

        // Back on the first product without an edit keeps it as it was
        MZSubChildEditActivity first = openRow(products, 0);
        // Back without an edit must still finish with RESULT_OK, as returnResult asserts, and
        // leave the row unchanged.
        first.onBackPressed();
        returnResult(first, products, 21855);
        assertEquals("Condenser DV-350 | SN-31007-C", rowText(products, 0));

        // Save hands the service request back into the record
        RecordScreen.withText(products, Button.class, "Save").performClick();
        // The products screen's result goes back to the record under the code the record used to
        // open it.
        returnResult(products, record, opened.requestCode);
        JSONArray list = new JSONObject(record.domObjJSonString).getJSONArray("serviceRequests").getJSONObject(0).getJSONArray("product");
        assertEquals(2, list.length());
        assertEquals("SN-31007-C", list.getJSONObject(0).getString("serialNumber"));
        assertEquals("SN-41002-X", list.getJSONObject(1).getString("serialNumber"));
        assertEquals("Noisy fan", list.getJSONObject(1).getJSONArray("reasons").getJSONObject(0).getString("reasonDesc"));
        // Only the edited product gains a reasons array.
        assertFalse(list.getJSONObject(0).has("reasons"));
    }

    @Test
    public void theRelatedOrderNumberOpensThePurchaseOrder() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        // The Related page's entity number shows 7001, the purchase order's number.
        TextView number = RecordScreen.pageTitled(record, "Related").findViewById(R.id.re_entity_num_txt);
        assertEquals("7001", number.getText().toString());
        number.performClick();
        // A one-element array lets the lambda keep the started intent, since a captured local must
        // be effectively final.
        Intent[] started = new Intent[1];
        // Waits until the screen has recorded a started intent.
        Launcher.waitFor(() -> (started[0] = shadowOf(record).getNextStartedActivity()) != null);
        assertEquals("com.selvimex.activity_purchase_order_view_so_template", started[0].getAction());

        MZActivity_Edit_SO purchaseOrder = open(MZActivity_Edit_SO.class, started[0]);
        assertEquals("Submitted", purchaseOrder.entityStatus);
        // orElse(null) makes a missing "PO-7001" text fail as a mismatch with null.
        assertEquals("PO-7001", RecordScreen.views(RecordScreen.page(purchaseOrder), TextView.class).stream()
                .map(view -> view.getText().toString()).filter("PO-7001"::equals).findFirst().orElse(null));
    }

    @Test
    public void theCommentsShowMineAndOthers_AnothersDeleteIsRefused_MineIsDeletedAtTheStandInAfterConfirming() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        View page = RecordScreen.pageTitled(record, "Comments");
        List<View> rows = commentRows(page);
        assertEquals(2, rows.size());
        // The first comment is the signed-in user's and shows the "me" image; the second shows the
        // "other" image.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.txt_user_me_img).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.txt_user_other_img).getVisibility());

        // Robin Counter's comment: the stand-in refuses, the comment stays listed
        rows.get(1).findViewById(R.id.txt_comment_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.waitFor(() -> "Comment Deletion failed, please try again..".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal both rows stay listed and comment 9102 stays in the server's store.
        assertEquals(2, commentRows(page).size());
        assertNotNull(server.store().find("entityComments", "id", "9102"));

        rows.get(0).findViewById(R.id.txt_comment_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Comment 9101 is checked before confirming, so its absence afterwards shows the
        // confirmation deleted it.
        assertNotNull(server.store().find("entityComments", "id", "9101"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is reloaded once the delete finishes, so the test waits for one row.
        Launcher.waitFor(() -> commentRows(page).size() == 1);
        assertEquals("Customer confirmed the visit.",
                ((TextView) commentRows(page).get(0).findViewById(R.id.txt_comment_body)).getText().toString());
        assertNull(server.store().find("entityComments", "id", "9101"));
    }

    // ------------------------------------------------------------------ helpers

    /** The part codes of the record's Part pages, first to last. */
    private static List<String> partCodesShown(MZActivity_Edit_SO record) {
        // Moves back to the first page so the walk below starts at index 0.
        while (record.getCurSelectedItem() > 0) {
            record.moveToPreviousIndex();
        }
        List<String> codes = new ArrayList<>();
        int shown = -1;
        // Walks forward until the selected index stops changing, so the last page ends the loop.
        // The record is left on its last page.
        while (record.getCurSelectedItem() != shown) {
            shown = record.getCurSelectedItem();
            if ("Part".equals(RecordScreen.title(record))) {
                // The part code is the first edit box of each page titled "Part".
                codes.add(RecordScreen.views(RecordScreen.page(record), EditText.class).get(0).getText().toString());
            }
            record.moveToNextIndex();
        }
        return codes;
    }

    /** The record's Part page at the index (0 the first). */
    private static View partPage(MZActivity_Edit_SO record, int index) {
        // Positions on the first Part page, then steps forward index times. For example, index 2
        // lands on the third Part page.
        RecordScreen.pageTitled(record, "Part");
        for (int i = 0; i < index; i++) {
            record.moveToNextIndex();
        }
        return RecordScreen.page(record);
    }

    private static <T extends MZActivity_Edit_SO> T open(Class<T> type, Intent intent) {
        // Builds and runs the screen through resume, then waits until its first page exists.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.waitFor(() -> RecordScreen.page(screen) != null);
        return screen;
    }

    private static MZSubChildEditActivity openRow(MZChildEditActivity products, int row) {
        rows(products).get(row).findViewById(R.id.editBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(products).getNextStartedActivityForResult();
        // A row edit starts the sub-child screen for a result with request code 21855, passing the
        // row's index as SELECTED_POSITION.
        assertEquals(21855, started.requestCode);
        assertEquals(row, started.intent.getIntExtra("SELECTED_POSITION", -1));
        return open(MZSubChildEditActivity.class, started.intent);
    }

    /** The finished screen's result handed to the screen that opened it for the request. */
    private static void returnResult(MZActivity_Edit_SO finished, MZActivity_Edit_SO opener, int request) {
        // The finished screen must have finished with RESULT_OK before its result intent is passed
        // on.
        assertTrue(finished.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        opener.onActivityResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Waits for the opener's page, which the result may rebuild.
        Launcher.waitFor(() -> RecordScreen.page(opener) != null);
    }

    private static String rowText(MZChildEditActivity products, int row) {
        // The row's summary text, such as "Condenser DV-350 | SN-31007-C".
        return ((TextView) rows(products).get(row).findViewById(R.id.item_value_text)).getText().toString();
    }

    private static List<View> rows(MZActivity_Edit_SO screen) {
        // Each child of the current page's repeatableItemsLayout is one row, in display order.
        return children((ViewGroup) RecordScreen.page(screen).findViewById(R.id.repeatableItemsLayout));
    }

    private static List<View> commentRows(View page) {
        // Every view with the ll_comment id under the page is one comment row.
        return RecordScreen.withId(page, R.id.ll_comment);
    }

    /**
     * Copies a group's direct children into a list, in index order.
     */
    private static List<View> children(ViewGroup group) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }
}
