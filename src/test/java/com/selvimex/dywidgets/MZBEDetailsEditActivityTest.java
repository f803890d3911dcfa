/*
 * Tests the business-entity details form, opened from the "Dealer details" field of a service
 * order, covering paging between sections, how field values show and are written into the record's
 * JSON, the required-field check on Save, and the way the saved dealer returns to the order and
 * reaches the server. Each test logs tech1 into the Service Orders block through
 * Launcher.homeBlock, opens the first inbox order, and taps the field's add icon; the form is then
 * built from the intent the order started for a result. The fields `home`, `order` and `started`
 * keep that path so the save test can hand the form's result back to the same order and later
 * reopen it from home. Name-ascending order makes the saving test run last, because it changes the
 * stored dealer the other tests read.
 */
package com.selvimex.dywidgets;

import static com.selvimex.testsupport.RecordScreen.page;
import static com.selvimex.testsupport.RecordScreen.title;
import static com.selvimex.testsupport.RecordScreen.views;
import static com.selvimex.testsupport.RecordScreen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The business-entity details form as the Visit page's "Dealer details" field of tech1's inbox
 * order SO-1001 opens it (its add icon, from the start): pages, field values, required-field save
 * and the saved dealer back in the order, stored by the order's Save.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the saving test last: its order's Save changes the stored dealer
public class MZBEDetailsEditActivityTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * The home screen from the last openDetails call; the save test reopens the order from it.
     */
    private AppCompatActivity home;
    /**
     * The order whose field opened the form, set by details, so the form's result can be fed back
     * to it.
     */
    private MZActivity_Edit_SO order;
    /**
     * The request the add icon started; its request code is reused when the result is delivered by
     * hand.
     */
    private ShadowActivity.IntentForResult started;

    @Test
    public void opensOnTheFirstSectionAndPagesThroughTheVisibleOnes() throws Exception {
        MZBEDetailsEditActivity form = openDetails();
        assertEquals("General", title(form));
        // the "Parent" section's visible-condition fails for the dealer without a parent code
        assertEquals(2, form.sectionPagerAdapter.getCount());

        click(form, R.id.next_section_btn);
        assertEquals("Contact", title(form));
        // the last page greys out Next
        assertEquals(R.drawable.grey_button_white_border,
                shadowOf(page(form).findViewById(R.id.next_section_btn).getBackground()).getCreatedFromResId());
        click(form, R.id.previous_section_btn);
        assertEquals("General", title(form));
    }

    @Test
    public void fieldsShowTheRecordAndEditsGoIntoIt() throws Exception {
        MZBEDetailsEditActivity form = openDetails();
        View page = page(form);
        assertTrue(texts(page).contains("BE-100"));
        List<EditText> boxes = views(page, EditText.class);
        assertEquals("Acme Supply", boxes.get(0).getText().toString());
        // The credit limit shows as the text "2500.5".
        assertEquals("2500.5", boxes.get(1).getText().toString());
        Spinner type = views(page, Spinner.class).get(0);
        assertEquals("Dealer", type.getSelectedItem());
        CheckBox active = views(page, CheckBox.class).get(0);
        assertTrue(active.isChecked());

        boxes.get(0).setText("Acme Parts");
        boxes.get(1).setText("3000");
        active.setChecked(false);
        // Spinner position 2 is stored as the typeCode "customer".
        type.setSelection(2);
        // Runs the posted change listeners, so the edits are written into domObjJSonString before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject record = new JSONObject(form.domObjJSonString);
        assertEquals("Acme Parts", record.getJSONArray("intl").getJSONObject(0).getString("name"));
        // The text "3000" is stored as the number 3000, not as a string.
        assertEquals(3000, record.getInt("creditLimit"));
        assertEquals("N", record.getString("active"));
        assertEquals("customer", record.getString("typeCode"));

        click(form, R.id.next_section_btn);
        View contact = page(form);
        assertEquals("555-0100", views(contact, EditText.class).get(0).getText().toString());
        assertTrue(texts(contact).contains("01/15/2020"));
        // The address shows as a single multi-line text: street, city and state, then country and
        // postcode.
        assertTrue(texts(contact).contains("1 Main St\nSpringfield, IL\nUS - 62701"));
    }

    @Test
    public void saveWithTheRequiredNameEmptyShowsItsErrorThenSaveReturnsTheRecord() throws Exception {
        MZBEDetailsEditActivity form = openDetails();
        views(page(form), EditText.class).get(0).setText("");
        // Moves to the last section, where the Save button is found.
        click(form, R.id.next_section_btn);
        withText(form, Button.class, "Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A missing required field keeps the form open and lists the error in an alert.
        assertFalse(form.isFinishing());
        AlertDialog errors = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(errors).getMessage().toString().contains("Name: Value is required"));
        errors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the form comes back with the error on the field
        Intent again = shadowOf(form).getNextStartedActivity();
        assertNotNull(again.getStringExtra("ERR_MAP"));
        // The forward-result flag makes the new form's result go to the order that started the
        // first one.
        assertTrue("the new form answers the order", (again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        MZBEDetailsEditActivity reopened = Robolectric.buildActivity(MZBEDetailsEditActivity.class, again).setup().get();
        waitForPages(reopened);
        TextView error = (TextView) page(reopened).findViewById(R.id.mzfield_error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Name: Value is required", error.getText().toString());

        views(page(reopened), EditText.class).get(0).setText("Acme Supply West");
        click(reopened, R.id.next_section_btn);
        views(page(reopened), EditText.class).get(0).setText("555-0177");
        withText(reopened, Button.class, "Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reopened.isFinishing());
        ShadowActivity shadow = shadowOf(reopened);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The saved record comes back as a JSON string in the LOCATION_DETAILS extra and keeps the
        // entity code BE-100.
        JSONObject returned = new JSONObject(shadow.getResultIntent().getStringExtra("LOCATION_DETAILS"));
        assertEquals("Acme Supply West", returned.getJSONArray("intl").getJSONObject(0).getString("name"));
        assertEquals("BE-100", returned.getString("code"));

        // the order takes the saved dealer
        order.onActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Acme Supply West", new JSONObject(order.domObjJSonString).getJSONObject("dealer").getString("name"));

        // the order's Save stores the edited dealer; its details show it when opened again
        page(order).findViewById(R.id.options_save).performClick();
        // The order finishes once its Save has been stored on the server.
        Launcher.waitFor(order::isFinishing);
        JsonObject dealer = server.store().find("serviceOrders", "id", "SO-1001").getAsJsonObject("dealer");
        assertEquals("555-0177", dealer.get("phone").getAsString());
        // The stored dealer holds the new phone and keeps the first address unchanged.
        assertEquals("1 Main St", dealer.getAsJsonArray("addresses").get(0).getAsJsonObject().getAsJsonObject("entityAddress").get("address1").getAsString());
        // Clears activities home started earlier, so that reopening the order reads the new start
        // rather than an old one.
        shadowOf(home).clearNextStartedActivities();
        MZBEDetailsEditActivity shown = details(RecordScreen.inboxRow(home, 0));
        assertEquals("Acme Supply West", views(page(shown), EditText.class).get(0).getText().toString());
        click(shown, R.id.next_section_btn);
        assertEquals("555-0177", views(page(shown), EditText.class).get(0).getText().toString());
        assertTrue(texts(page(shown)).contains("1 Main St\nSpringfield, IL\nUS - 62701"));
    }

    // ------------------------------------------------------------------ helpers

    /** tech1's inbox order SO-1001 from the start, its Visit page's "Dealer details" add icon tapped: the details form it starts. */
    private MZBEDetailsEditActivity openDetails() throws Exception {
        // Each call logs in again and replaces home, so every test works with a fresh home and
        // order.
        home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        return details(RecordScreen.inboxOrder(home, 0));
    }

    /** The order's Visit page's "Dealer details" add icon tapped: the details form it starts. */
    private MZBEDetailsEditActivity details(MZActivity_Edit_SO order) throws Exception {
        this.order = order;
        // Guards that inbox row 0 is order SO-1001, which the test data is built on.
        assertEquals("SO-1001", order.serviceOrder.getEntityCode());
        RecordScreen.pageTitled(order, "Visit");
        View field = RecordScreen.withText(order, TextView.class, "Dealer details");
        // Climbs from the label to its enclosing address-outline view, because the add icon lives
        // in that container and not under the label itself.
        while (field.getId() != R.id.be_address_outline_view) {
            field = (View) field.getParent();
        }
        View add = field.findViewById(R.id.mzbeaddresses_add_icon);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        started = shadowOf(order).getNextStartedActivityForResult();
        // The test asserts the exact request code the field used to start the form.
        assertEquals(1443, started.requestCode);
        // Builds the form from the started intent, since Robolectric does not start it.
        MZBEDetailsEditActivity form = Robolectric.buildActivity(MZBEDetailsEditActivity.class, started.intent).setup().get();
        waitForPages(form);
        return form;
    }

    private static void click(MZActivity_Edit_SO activity, int id) {
        // Looks the button up on the current page, because each section page has its own Next and
        // Previous buttons.
        page(activity).findViewById(id).performClick();
        // Idling runs the click's posted work, so the page change is done before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // Trims each text, so that padded labels still match the exact strings the tests look
            // for.
            texts.add(view.getText().toString().trim());
        }
        return texts;
    }

    /** Lets the pages settle. */
    private static void waitForPages(MZActivity_Edit_SO activity) {
        // Pages are added after setup; the helper waits until the current page exists.
        Launcher.waitFor(() -> page(activity) != null);
    }
}
