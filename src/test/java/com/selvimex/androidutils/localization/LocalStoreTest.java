package com.selvimex.androidutils.localization;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local store of labels and messages, filled from the stand-in server when a user logs in at the
 * launcher. A catalog cached at login and read back for a dropdown: common.MyNotificationActivityTest
 * (the frequency dropdown).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** Types tech1's login into the screen and waits until the label downloaded with the app data is stored. */
    private static void logIn(Activity screen, String label) {
        Launcher.logIn(screen, "tech1", "Tech1Pass!");
        Launcher.waitFor(() -> screen.findViewById(com.selvimex.channelconnect.R.id.home_tiles) != null);
        LocalizationHelper helper = LocalizationHelper.getInstance();
        Launcher.waitFor(() -> helper.datasource != null && label.equals(helper.getLocaleString("LABEL_SERIAL_NUMBER", "Serial #"))
                && !helper.getLocaleMessage("MSG_NO_NETWORK", "").isEmpty());
    }

    @Test
    public void theUsersLabelsAndMessagesAreStoredAndAChangedLabelShowsAfterTheNextLogin() throws Exception {
        Activity home = Launcher.launch().get();
        logIn(home, "Serial Number");
        LocalizationHelper helper = LocalizationHelper.getInstance();
        assertEquals("Please check your network connection.", helper.getLocaleMessage("MSG_NO_NETWORK", ""));
        assertEquals("Unknown", helper.getLocaleString("LABEL_NOT_SERVED", "Unknown"));
        assertEquals(4, helper.datasource.getLocaleLabels(home).size());

        JsonObject changed = server.store().find("applicationLabels", "code", "LABEL_SERIAL_NUMBER");
        changed.addProperty("name", "Serial No.");
        server.store().replace("applicationLabels", "code", "LABEL_SERIAL_NUMBER", changed);
        home.findViewById(com.selvimex.channelconnect.R.id.btn_logout).performClick();
        Launcher.waitFor(() -> home.findViewById(com.selvimex.channelconnect.R.id.btn_login) != null);
        logIn(home, "Serial No.");
        assertEquals(4, helper.datasource.getLocaleLabels(home).size());
    }
}
