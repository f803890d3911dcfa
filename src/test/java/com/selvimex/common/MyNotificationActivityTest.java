/*
 * Tests the notification preferences screen against a stub server: channel checkboxes, a frequency
 * spinner, a brand list behind an expand control, and menu actions that save, opt in to every
 * brand or opt out of all. open(intent) builds the activity and waits for the brand list's
 * adapter, and the no-argument open first logs tech1 in through the launcher. After a save the
 * screen queues a restart intent, which the tests pass back into open to check what a fresh screen
 * shows. storedSettings reads what the server stored, so each save is checked in the stored data
 * as well as on screen.
 */
package com.selvimex.common;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notification preferences, from the launcher's login and the home tile. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationActivityTest {

    /**
     * A per-test rule, so each test gets a fresh server and tech1 starts with no stored
     * subscription.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Opens the screen with the intent and waits for its fragment and the brand list. */
    private MyNotificationActivity open(Intent intent) {
        // setup runs create, start and resume with the given intent, so a restart intent's extras
        // reach the new screen.
        final MyNotificationActivity activity = Robolectric.buildActivity(MyNotificationActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.recyclerlistView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerlistView)).getAdapter() != null);
        return activity;
    }

    /** Logs tech1 in at the launcher and taps the home tile Notification Preferences. */
    private MyNotificationActivity open() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Notification Preferences");
        // The tile queues the screen's intent rather than running it, so the intent is taken off
        // the queue and built here.
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** The brand rows, laid out after the list is expanded with its +/− control. */
    private static RecyclerView brands(MyNotificationActivity activity) {
        // The brand list stays hidden until the expand control is pressed, and it must be visible
        // before it is laid out.
        activity.findViewById(R.id.expand_action).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerlistView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Measured at most 1920 pixels tall so that each brand row gets a view holder;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View brand(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox check(View row) {
        return row.findViewById(R.id.newsletter_checkbox);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.newsletter_name)).getText().toString();
    }

    /** Presses the dialog's button and returns the screen's restart intent, if it restarted. */
    private static String dismissDialog(MyNotificationActivity activity) {
        // Returns the alert's message text, read before its positive button is pressed; the wait
        // skips ProgressDialog, because it is itself an AlertDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the dismissal posts, so the restart intent or the finish can be checked
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private JsonObject storedSettings() {
        // Finds tech1's user id, then the subscription record keyed by it; the result is null when
        // nothing was saved.
        String userId = server.store().find("users", "loginId", "tech1").get("id").getAsString();
        return server.store().find("subscriptions", "userId", userId);
    }

    private static JsonArray storedCategories(JsonObject settings) {
        // The saved brands are the context fields of the first subscription, each with a value
        // such as BRAND_A.
        return settings.getAsJsonArray("subscriptions").get(0).getAsJsonObject()
                .getAsJsonObject("contextDefinition").getAsJsonArray("contextFields");
    }

    @Test
    public void aNewUserSavesChannelsFrequencyAndABrandAndSeesThemOnReopening() throws Exception {
        MyNotificationActivity activity = open();
        CheckBox email = activity.findViewById(R.id.chckbox_email);
        CheckBox push = activity.findViewById(R.id.chckbox_push);
        // A new user starts with email unchecked and the first of the two listed brands unchecked.
        assertFalse(email.isChecked());
        RecyclerView list = brands(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Brand A Condenser Pads", name(brand(list, 0)));
        assertFalse(check(brand(list, 0)).isChecked());

        check(brand(list, 0)).performClick();
        email.performClick();
        push.performClick();
        Spinner frequency = activity.findViewById(R.id.spinner_frequency);
        assertEquals(4, frequency.getAdapter().getCount());
        // Position 2 of the four frequencies is Weekly, as the stored value and the reopened
        // spinner confirm.
        frequency.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Saved successfully", dismissDialog(activity));

        JsonObject saved = storedSettings();
        // The chosen channels are joined with a comma in the stored preference.
        assertEquals("E-mail,Push", saved.getAsJsonObject("notificationPreference").get("notificationType").getAsString());
        assertEquals("Weekly", saved.getAsJsonObject("notificationPreference").get("frequency").getAsString());
        assertEquals("BRAND_A", storedCategories(saved).get(0).getAsJsonObject().get("value").getAsString());

        // A successful save queues a restart; the reopened screen must load channels, frequency
        // and brand from the server.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        MyNotificationActivity reopened = open(restart);
        assertTrue(((CheckBox) reopened.findViewById(R.id.chckbox_email)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.chckbox_push)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.chckbox_alert)).isChecked());
        assertEquals("Weekly", ((Spinner) reopened.findViewById(R.id.spinner_frequency)).getSelectedItem());
        RecyclerView reopenedList = brands(reopened);
        assertTrue(check(brand(reopenedList, 0)).isChecked());
        assertFalse(check(brand(reopenedList, 1)).isChecked());
    }

    @Test
    public void optInAllSubscribesEveryBrandAndOptOutAllClearsThem() throws Exception {
        MyNotificationActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.chckbox_alert)).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_frequency)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Opt-in All saves with the alert channel and frequency chosen above and stores both
        // brands, BRAND_B second.
        shadowOf(activity).clickMenuItem(R.id.menu_optinAll);
        assertEquals("Saved successfully", dismissDialog(activity));
        JsonArray categories = storedCategories(storedSettings());
        assertEquals(2, categories.size());
        assertEquals("BRAND_B", categories.get(1).getAsJsonObject().get("value").getAsString());

        MyNotificationActivity reopened = open(shadowOf(activity).getNextStartedActivity());
        // After opting in to every brand, the reopened screen shows the select-all box checked.
        assertTrue(((CheckBox) reopened.findViewById(R.id.select_allcheckbox)).isChecked());
        shadowOf(reopened).clickMenuItem(R.id.menu_optoutAll);
        assertEquals("Opt-Out successfully", dismissDialog(reopened));
        // Opt-out finishes the screen rather than restarting it, and it empties the stored brands.
        assertTrue(reopened.isFinishing());
        assertEquals(0, storedCategories(storedSettings()).size());
    }

    @Test
    public void aRefusedSaveShowsItsMessageAndComesBackWithTheUnsavedBrands() throws Exception {
        MyNotificationActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.chckbox_email)).performClick();
        RecyclerView list = brands(activity);
        check(brand(list, 1)).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // With no frequency chosen, the server's message keeps its trailing newline and nothing is
        // stored.
        assertEquals("Frequency is required\n", dismissDialog(activity));
        assertEquals(null, storedSettings());

        // The refused save still restarts the screen, passing the message without its newline as
        // the frequency extra; the reopened list keeps the unsaved brand choice.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("Frequency is required", restart.getStringExtra("frequency"));
        MyNotificationActivity reopened = open(restart);
        RecyclerView reopenedList = brands(reopened);
        assertFalse(check(brand(reopenedList, 0)).isChecked());
        assertTrue(check(brand(reopenedList, 1)).isChecked());
    }

    @Test
    public void aSaveAfterARefusedOneComesBackWithTheSavedBrands() throws Exception {
        MyNotificationActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.chckbox_email)).performClick();
        check(brand(brands(activity), 1)).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Frequency is required\n", dismissDialog(activity));

        MyNotificationActivity reopened = open(shadowOf(activity).getNextStartedActivity());
        ((CheckBox) reopened.findViewById(R.id.chckbox_email)).performClick();
        RecyclerView list = brands(reopened);
        // Brand 1, carried over from the refused save, is unchecked here and brand 0 is checked
        // instead.
        check(brand(list, 1)).performClick();
        check(brand(list, 0)).performClick();
        ((Spinner) reopened.findViewById(R.id.spinner_frequency)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(reopened).clickMenuItem(R.id.menu_save);
        assertEquals("Saved successfully", dismissDialog(reopened));
        // BRAND_A is the first stored brand after this save.
        assertEquals("BRAND_A", storedCategories(storedSettings()).get(0).getAsJsonObject().get("value").getAsString());

        // Reopened after the save, brand 0 is checked and brand 1 is clear, so the saved choice
        // replaces the one carried over from the refused save.
        RecyclerView savedList = brands(open(shadowOf(reopened).getNextStartedActivity()));
        assertTrue(check(brand(savedList, 0)).isChecked());
        assertFalse(check(brand(savedList, 1)).isChecked());
    }
}
