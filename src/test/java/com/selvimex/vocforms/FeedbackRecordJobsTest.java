package com.selvimex.vocforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.genericform.VOCFormFragment;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.dywidgets.ResolutionActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;
import com.selvimex.vocforms.activity.VOCFormsEditActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * The feedback block's My Feedback: a record opened, saved, closed and re-opened as the user's group allows, also
 * from its page's Menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRecordJobsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** My Feedback lists the dealer's seeded record VOC-1 (his only one); tapped, it opens read-only for him. */
    @Test
    public void dealerOpensHisRecordReadOnly() throws Exception {
        VOCFormsEditActivity record = openRecord("voc.dealer", "VocDealer1!", 1);
        assertEquals("VOC-1", record.entityId);
        assertEquals(3, record.MODE);
        assertEquals(storedAnswer(), answer(record).getText().toString());
        assertFalse(answer(record).isEnabled());
    }

    /**
     * A company user edits and saves the dealer's record, closes it with a resolution, then re-opens it with a
     * reason; the dealer still lists it.
     */
    @Test
    public void companyUserSavesClosesAndReopens() throws Exception {
        // the company user's work queue: all three seeded records, the dealer's first
        VOCFormsEditActivity record = openRecord("voc.company", "VocCompany1!", 3);
        assertEquals(4, record.MODE);
        assertTrue(texts(record).contains("VOC-1"));

        // Save of an emptied required answer is refused: nothing is stored, the screen comes back with the message
        answer(record).setText("");
        shadowOf(record).clickMenuItem(R.id.saveItem);
        record = confirm(record);
        assertEquals("Late", storedAnswer());

        // Save: the edited answer is stored, and the screen shows the saved record
        answer(record).setText("Late, twice");
        shadowOf(record).clickMenuItem(R.id.saveItem);
        record = confirm(record);
        assertTrue(stored().toString().contains("Late, twice"));
        assertEquals("Late, twice", answer(record).getText().toString());

        // Close with a resolution: the activity is saved and the record is Closed
        assertTrue(shadowOf(record).getOptionsMenu().findItem(R.id.closeItem).isVisible());
        shadowOf(record).clickMenuItem(R.id.closeItem);
        Intent resolution = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(ResolutionActivity.class.getName(), resolution.getComponent().getClassName());
        // an empty description is refused; typed, Save hands the resolution back
        ReasonsActivity resolutionScreen = fillIn(resolution, "Fixed", "");
        assertFalse(resolutionScreen.isFinishing());
        RecordScreen.views(RecordScreen.page(resolutionScreen), EditText.class).get(1).setText("Shipped again");
        save(resolutionScreen);
        shadowOf(record).receiveResult(resolution, shadowOf(resolutionScreen).getResultCode(), shadowOf(resolutionScreen).getResultIntent());
        record = confirm(record);
        assertEquals("Closed", stored().get("status").getAsString());
        assertEquals(1, server.store().list("activities").size());
        assertTrue(stored().toString().contains("Late, twice"));

        // Re-Open with a reason
        assertTrue(shadowOf(record).getOptionsMenu().findItem(R.id.reOpenItem).isVisible());
        shadowOf(record).clickMenuItem(R.id.reOpenItem);
        Intent reasons = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(ReasonsActivity.class.getName(), reasons.getComponent().getClassName());
        ReasonsActivity reasonsScreen = fillIn(reasons, "Still late");
        shadowOf(record).receiveResult(reasons, shadowOf(reasonsScreen).getResultCode(), shadowOf(reasonsScreen).getResultIntent());
        confirm(record);
        assertEquals("Re-Open", stored().get("status").getAsString());
        assertTrue(stored().toString().contains("Still late"));

        // the record stays the dealer's: his My Feedback still lists it (his only one)
        assertEquals("voc.dealer", stored().get("loginId").getAsString());
        Launcher.myFeedback("voc.dealer", "VocDealer1!", 1);
    }

    /** The Feedback Information page's Menu offers the record's actions; Close chosen there asks for the resolution. */
    @Test
    public void thePagesMenuOffersTheRecordsActionsAndCloseChosenThereAsksForTheResolution() throws Exception {
        VOCFormsEditActivity record = openRecord("voc.company", "VocCompany1!", 3);
        View menuControl = pageOf(answer(record)).findViewById(R.id.options_menu_text);
        assertEquals(View.VISIBLE, menuControl.getVisibility());
        menuControl.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.saveItem).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.closeItem).isVisible());

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.closeItem));
        assertEquals(ResolutionActivity.class.getName(),
                shadowOf(record).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The screen the record started, its boxes typed into in order and Save tapped. */
    private static ReasonsActivity fillIn(Intent opened, String... texts) throws Exception {
        ReasonsActivity screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(ReasonsActivity.class), opened).setup().get();
        List<EditText> boxes = RecordScreen.views(RecordScreen.page(screen), EditText.class);
        for (int i = 0; i < texts.length; i++) {
            boxes.get(i).setText(texts[i]);
        }
        save(screen);
        return screen;
    }

    private static void save(ReasonsActivity screen) {
        RecordScreen.page(screen).findViewById(R.id.options_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject stored() {
        return server.store().find("vocForms", "id", "1");
    }

    private String storedAnswer() {
        return stored().getAsJsonObject("formInstance").getAsJsonObject("formDefinition").getAsJsonObject("form")
                .getAsJsonArray("fields").get(0).getAsJsonObject().get("value").getAsString();
    }

    /** The user's home tile Feedback Forms, its My Feedback (of so many rows), the first record tapped: the record screen. */
    private static VOCFormsEditActivity openRecord(String user, String password, int rowCount) throws Exception {
        AppCompatActivity home = Launcher.myFeedback(user, password, rowCount);
        ((ListView) home.findViewById(R.id.mz_inbox_list)).performItemClick(null, 0, 0);
        return (VOCFormsEditActivity) Launcher.startedBy(home);
    }

    /** Waits for the save's dialog (saved or refused), taps its button: the record screen it reopens. */
    private static VOCFormsEditActivity confirm(VOCFormsEditActivity record) throws Exception {
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return (VOCFormsEditActivity) Launcher.startedBy(record);
    }

    /** The page the view is on. */
    private static View pageOf(View view) {
        while (view.findViewById(R.id.options_menu_text) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The answer's box on the record's Feedback Information page. */
    private static EditText answer(VOCFormsEditActivity record) {
        EditText[] box = new EditText[1];
        Launcher.waitFor(() -> {
            for (Fragment page : record.getSupportFragmentManager().getFragments()) {
                if (page instanceof VOCFormFragment && page.getView() != null) {
                    List<EditText> boxes = RecordScreen.views(page.getView(), EditText.class);
                    box[0] = boxes.isEmpty() ? null : boxes.get(0);
                }
            }
            return box[0] != null;
        });
        return box[0];
    }

    private static String texts(Activity screen) {
        StringBuilder all = new StringBuilder();
        for (android.widget.TextView view : RecordScreen.views(screen.getWindow().getDecorView(), android.widget.TextView.class)) {
            all.append(view.getText()).append('|');
        }
        return all.toString();
    }
}
