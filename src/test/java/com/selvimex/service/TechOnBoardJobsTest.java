package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.service.serviceorder.activity.TechOnBoardEditActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 21: from the login screen's sign-up link a technician signs up; a missing field and a known e-mail are refused. */
@RunWith(RobolectricTestRunner.class)
public class TechOnBoardJobsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void technicianSignsUp() throws Exception {
        TechOnBoardEditActivity form = openSignUpForm();

        submit(form, "Ada", "", "ada.tech@example.com");
        assertTrue(SignedInUser.waitFor(() -> message().contains("Last name is required")));
        assertTrue(server.store().list("technicians").isEmpty());

        submit(form, "Ada", "Tech", "dana.field@example.com");
        assertTrue(SignedInUser.waitFor(() -> message().contains("already exists")));

        submit(form, "Ada", "Tech", "ada.tech@example.com");
        assertTrue(SignedInUser.waitFor(() -> server.store().list("technicians").size() == 1));
        JsonObject value = JsonParser.parseString(server.store().list("technicians").get(0).getAsJsonObject("entityForm")
                .getAsJsonObject("formInstance").getAsJsonObject("formDefinition").getAsJsonObject("form")
                .get("value").getAsString()).getAsJsonObject();
        JsonObject user = value.getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("Technician", user.get("userType").getAsString());
        assertEquals("ada.tech@example.com", user.get("email").getAsString());
        assertEquals("Tech", user.getAsJsonObject("userProfile").get("lastName").getAsString());

        // the thank-you dialog, then the record read-only
        assertTrue(SignedInUser.waitFor(() -> message().contains("Thanks for signing up")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent saved = shadowOf(form).getNextStartedActivity();
        assertEquals(3, Robolectric.buildActivity(TechOnBoardEditActivity.class, saved).setup().get().MODE);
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

    private void submit(TechOnBoardEditActivity form, String first, String last, String email) {
        form.domObjJSonString = "{\"technicians\":[{\"details\":{\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\"},\"contacts\":[{\"contact\":{\"email\":\"" + email + "\"}}]}]}";
        form.onOptionsItemSelected(new RoboMenuItem(com.selvimex.service.R.id.mode_save));
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
