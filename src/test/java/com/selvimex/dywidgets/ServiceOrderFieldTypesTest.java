/*
 * Robolectric tests that start from the app's home block as tech1, open service orders from the
 * inbox through RecordScreen, and work on the Visit page against a class-wide stub server. The
 * first test fills the date-time, date, dropdown, checkbox and phone fields, saves, then reopens
 * the same inbox row and reads every value back. The others check a label's info icon and its
 * text, that a date picker on another order opens on today rather than on the date last picked,
 * and that no date-picker fragment survives the activity being recreated. datePickerOf, shows and
 * value find dialogs and views by their text and ids.
 */
package com.selvimex.dywidgets;

import static com.selvimex.testsupport.RecordScreen.pageTitled;
import static com.selvimex.testsupport.RecordScreen.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * From the start: the Visit page of tech1's inbox order SO-1001 carries the
 * date-time, date, dropdown, checkbox, phone and address fields; what is picked and typed is saved
 * with the order.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderFieldTypesTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void theVisitPagesFieldsArePickedTypedAndSavedWithTheOrder() throws Exception {
        // Signs in as tech1 and opens the "Service Orders" block, whose inbox the orders are taken
        // from.
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        MZActivity_Edit_SO order = RecordScreen.inboxOrder(home, 0);
        View page = pageTitled(order, "Visit");

        // the date-time is picked, date then time, and can't be typed
        TextView visitAt = (TextView) value(page, "Visit at");
        // The value view is a TextView that is not an EditText, so the date-time can only be
        // picked.
        assertFalse(visitAt instanceof EditText);
        // The month argument is zero-based: 2 with day 14 and 09:30 shows as "03/14/2025 09:30".
        RecordScreen.pickDateTime(visitAt, 2025, 2, 14, 9, 30);
        assertEquals("03/14/2025 09:30", visitAt.getText().toString());

        DatePickerDialog due = datePickerOf(order);
        // DatePicker months are zero-based, so (2025, 3, 1) is April 1, 2025, shown on the page as
        // "4/1/25".
        due.updateDate(2025, 3, 1);
        due.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the OK click before the page is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(page, "4/1/25"));

        Spinner priority = views(page, Spinner.class).get(0);
        // Position 2 reads back after saving as "High".
        priority.setSelection(2);
        // The box is asserted checked after the reload, so this click must leave it checked.
        views(page, CheckBox.class).get(0).performClick();
        ((EditText) value(page, "Site phone")).setText("555-0199");
        // The address shows as street, then city and state, then country and postal code, one per
        // line.
        assertTrue(shows(page, "1 Main St\nSpringfield, IL\nUS - 62701"));

        page.findViewById(R.id.options_save).performClick();
        // Saving finishes the order screen; the test waits for that before reopening the row.
        Launcher.waitFor(order::isFinishing);

        // The first inbox row is reopened, so every assertion below reads what the save stored,
        // not what the old screen held.
        View shown = pageTitled(RecordScreen.inboxRow(home, 0), "Visit");
        assertEquals("03/14/2025 09:30", ((TextView) value(shown, "Visit at")).getText().toString());
        assertTrue(shows(shown, "4/1/25"));
        assertEquals("High", views(shown, Spinner.class).get(0).getSelectedItem());
        assertTrue(views(shown, CheckBox.class).get(0).isChecked());
        assertEquals("555-0199", ((TextView) value(shown, "Site phone")).getText().toString());
    }

    /** The info icon beside a field's label shows where the label has a description; tapped, it shows it. */
    @Test
    public void aLabelsDescriptionShowsAsTheFieldsInfoIconAndItsTapShowsTheText() throws Exception {
        MZActivity_Edit_SO order = RecordScreen.serviceOrderFromInbox();
        pageTitled(order, "Visit");
        // The info icon sits in the same parent as the "Due date" label text, so it is looked up
        // from the label's parent.
        View info = ((View) RecordScreen.withText(order, TextView.class, "Due date").getParent()).findViewById(R.id.mzdate_lable_info_icon);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The dealer address label has no description, so its icon stays gone.
        assertEquals(View.GONE, ((View) RecordScreen.withText(order, TextView.class, "Dealer address").getParent())
                .findViewById(R.id.mzaddress_lable_info_icon).getVisibility());

        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every TextView in the activity's window, not only the page.
        assertTrue(shows(order.getWindow().getDecorView(), "The date by which the visit must be done"));
    }

    /** A date picker opens on its own field's date, or today, not on the date last picked in another order. */
    @Test
    public void aDatePickerOpensOnTodayForAnEmptyFieldNotOnTheDatePickedInAnotherOrder() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        MZActivity_Edit_SO order = RecordScreen.inboxOrder(home, 0);
        pageTitled(order, "Visit");
        DatePickerDialog picked = datePickerOf(order);
        // June 15, 2025 (month 5, zero-based) is picked in the first order, so a picker that kept
        // it would fail the checks below.
        picked.updateDate(2025, 5, 15);
        picked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MZActivity_Edit_SO other = RecordScreen.inboxRow(home, 1);
        // Confirms the second inbox row is a different order before its picker is opened.
        assertEquals("SO-1002", other.serviceOrder.getEntityCode());
        pageTitled(other, "Visit");
        DatePicker picker = datePickerOf(other).getDatePicker();
        // The picker is compared with the current date, read at the time of the check.
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
    }

    @Test
    public void aDatePickerOpenWhenTheScreenTurnsIsClosedOnTheTurnedScreen() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        RecordScreen.openInbox(home);
        // The controller, rather than the activity, is returned so the test can recreate the
        // screen.
        ActivityController<MZActivity_Edit_SO> order = RecordScreen.inboxRowStarted(home, 0);
        pageTitled(order.get(), "Visit");
        // Leaves the date picker open across the recreation.
        datePickerOf(order.get());

        // Destroys the activity and builds a new instance, as a screen rotation does.
        order.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // None of the new activity's fragments may be a date-picker fragment.
        assertTrue(order.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof MZDateView.MZDatePickerFragment));
    }

    /** Taps the order's Date field and returns the date picker that it opens. */
    private static DatePickerDialog datePickerOf(MZActivity_Edit_SO order) {
        // Taps the view whose text is "Date" and runs the queued main-looper work so the dialog is
        // shown.
        RecordScreen.withText(order, TextView.class, "Date").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails the test if the most recent dialog is not a date picker.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean shows(View page, String text) {
        // Matches on containment, so a multi-line text such as an address matches any part of it.
        return views(page, TextView.class).stream().anyMatch(view -> view.getText().toString().contains(text));
    }

    /** The value view of the plain field of the label. */
    private static View value(View page, String label) {
        for (TextView text : views(page, TextView.class)) {
            // Only label views with mzfield_label_text and exactly this text count, so a value
            // view with the same text is skipped.
            if (text.getId() == R.id.mzfield_label_text && label.contentEquals(text.getText())) {
                // The label's grandparent is the field frame, which holds the value container; its
                // first child is returned.
                View frame = (View) text.getParent().getParent();
                return ((ViewGroup) frame.findViewById(R.id.mzfield_value_container)).getChildAt(0);
            }
        }
        throw new AssertionError("no field " + label);
    }
}
