package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.service.serviceorder.activity.TechOnBoardEditActivity;
import com.selvimex.androidutils.R;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * From the login screen's sign-up link a technician signs up with the form's Submit;
 * a missing field and a known e-mail are refused; a second skill is added; the saved record shows read-only
 * with all its sections.
 */
@RunWith(RobolectricTestRunner.class)
public class TechOnBoardJobsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void technicianSignsUpFromTheLastPagesSubmit_AMissingFieldAndAKnownEmailAreRefused_TheRecordShowsAllItsSections() throws Exception {
        TechOnBoardEditActivity form = openSignUpForm();
        type(form, "Your details", "Ada", "");
        type(form, "Contact", "ada.tech@example.com", "555-0100");
        type(form, "Skills", "Refrigeration", "Senior");

        // Submit on the last page checks the form: the missing last name is shown, nothing is stored
        submitButton(form).performClick();
        assertEquals("Last name: Value is required", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(server.store().list("technicians").isEmpty());
        TechOnBoardEditActivity again = restarted(form);
        assertTrue(texts(again, "Your details").contains("Last name: Value is required"));

        // the toolbar's Submit: the server refuses a known e-mail
        type(again, "Your details", "Ada", "Tech");
        type(again, "Contact", "dana.field@example.com", "555-0100");
        shadowOf(again).clickMenuItem(com.selvimex.service.R.id.mode_save);
        assertTrue(SignedInUser.waitFor(() -> message().contains("already exists")));
        assertTrue(server.store().list("technicians").isEmpty());

        type(again, "Contact", "ada.tech@example.com", "555-0100");
        // Add on the Skills page gives a second skill its page, next to the first
        View add = RecordScreen.pageTitled(again, "Skills").findViewById(R.id.floatingAddSectionButton);
        assertTrue(add.isShown());
        add.performClick();
        type(nextPage(again, "Skills"), "Heat pumps", "Junior");
        submitButton(again).performClick();
        assertTrue(SignedInUser.waitFor(() -> server.store().list("technicians").size() == 1));
        JsonObject value = JsonParser.parseString(server.store().list("technicians").get(0).getAsJsonObject("entityForm")
                .getAsJsonObject("formInstance").getAsJsonObject("formDefinition").getAsJsonObject("form")
                .get("value").getAsString()).getAsJsonObject();
        JsonObject user = value.getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("Technician", user.get("userType").getAsString());
        assertEquals("ada.tech@example.com", user.get("email").getAsString());
        assertEquals("Tech", user.getAsJsonObject("userProfile").get("lastName").getAsString());
        assertEquals("[{\"skillName\":\"Refrigeration\",\"level\":\"Senior\"},{\"skillName\":\"Heat pumps\",\"level\":\"Junior\"}]",
                value.getAsJsonArray("technicians").get(0).getAsJsonObject().getAsJsonArray("skills").toString());

        // the thank-you dialog, then the record read-only with all its sections
        assertTrue(SignedInUser.waitFor(() -> message().contains("Thanks for signing up")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TechOnBoardEditActivity record = restarted(again);
        assertEquals(3, record.MODE);
        assertTrue(texts(record, "Your details").containsAll(List.of("Ada", "Tech")));
        assertTrue(texts(record, "Contact").containsAll(List.of("ada.tech@example.com", "555-0100")));
        assertTrue(texts(record, "Skills").containsAll(List.of("Refrigeration", "Senior")));
        assertTrue(texts(nextPage(record, "Skills")).containsAll(List.of("Heat pumps", "Junior")));
    }

    /** The sign-up form as a new user opens it: the organization chosen from the login link, then its sign-up link. */
    private TechOnBoardEditActivity openSignUpForm() throws Exception {
        Activity login = Launcher.launch().get();
        Launcher.chooseOrganization(login, 0);
        View signUp = login.findViewById(com.selvimex.diversitech.R.id.tv_tech_signup_link);
        assertEquals(View.VISIBLE, signUp.getVisibility());
        signUp.performClick();
        Intent[] started = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(5, started[0].getIntExtra("MODE", 0));
        // the details, one section per contact and per skill of the new record, and the last section
        String sections = JsonParser.parseString(started[0].getStringExtra("META_JSON")).getAsJsonObject()
                .getAsJsonArray("sectionGroups").get(0).getAsJsonObject().getAsJsonArray("sections").toString();
        assertTrue(sections.contains("details.firstName") && sections.contains("contacts[0].contact.email")
                && sections.contains("skills[0].skillName"));
        return Robolectric.buildActivity(TechOnBoardEditActivity.class, started[0]).setup().get();
    }

    /** Types the values into the boxes of the page of the title, first to last. */
    private static void type(TechOnBoardEditActivity form, String page, String... values) {
        type(RecordScreen.pageTitled(form, page), values);
    }

    private static void type(View page, String... values) {
        List<EditText> boxes = RecordScreen.views(page, EditText.class);
        for (int i = 0; i < values.length; i++) {
            boxes.get(i).setText(values[i]);
        }
    }

    private static Button submitButton(TechOnBoardEditActivity form) {
        return RecordScreen.views(RecordScreen.pageTitled(form, "Submit"), Button.class).get(0);
    }

    /** The form as it starts again after closing. */
    private static TechOnBoardEditActivity restarted(TechOnBoardEditActivity form) {
        assertTrue(form.isFinishing());
        TechOnBoardEditActivity next = Robolectric.buildActivity(TechOnBoardEditActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        Launcher.waitFor(() -> RecordScreen.page(next) != null);
        return next;
    }

    /** The page after the one shown, as Next shows it; its title is the given one. */
    private static View nextPage(TechOnBoardEditActivity form, String title) {
        form.moveToNextIndex();
        assertEquals(title, RecordScreen.title(form));
        return RecordScreen.page(form);
    }

    private static List<String> texts(TechOnBoardEditActivity form, String page) {
        return texts(RecordScreen.pageTitled(form, page));
    }

    private static List<String> texts(View page) {
        return RecordScreen.views(page, TextView.class).stream()
                .map(view -> view.getText().toString()).collect(Collectors.toList());
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
