/*
 * Tests the service-order record lock against the test server's store. Opening SO-1001 creates a
 * lock entry owned by tech1, shows the banner and keeps a pending release in preferences; closing
 * the record clears both. Opening SO-1002, held by dealer1, names the holder, and its save is
 * refused with an alert while the stored order stays unchanged. The inbox shows an empty list with
 * an alert when the device is blocked or the server session is gone. The helpers read the banner
 * text, tap the Inbox tile and return the alert currently showing.
 */
package com.selvimex.dywidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The record lock of tech1's service orders (feature RECORD_LOCK_SERVICE_ORDER), opened
 * from the app's start through the Service Orders inbox, and the inbox when the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderLockJobsTest {

    /**
     * Inbox search path; the headers of its last request supply the session cookie used in the
     * third test.
     */
    private static final String INBOX = "/elastic/meta-form-inbox/inbox/_search";

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void anOpenedOrderIsLockedByItsUserWithTheBannerAndLeavingItReleasesTheLock() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.serviceOrderFromInbox();
        // The lock entry appears asynchronously, so the test waits for it before reading
        // lockedByUser.
        Launcher.waitFor(() -> server.store().find("entityLocks", "id", "ServiceOrder:SO-1001") != null);
        assertEquals("tech1", server.store().find("entityLocks", "id", "ServiceOrder:SO-1001").get("lockedByUser").getAsString());
        Launcher.waitFor(() -> RecordScreen.page(record).findViewById(R.id.ll_lock_info).getVisibility() == View.VISIBLE);
        assertEquals("Record is Locked by You", lockText(record));
        assertNotNull("the release is kept for when the app goes", record.getSharedPreferences("mize_releaselock_pref",
                Context.MODE_PRIVATE).getString("postString", null));

        // The cross closes the record. Both the server's lock entry and every key in the release
        // preference file must go, which shows the kept release was used and then cleared.
        record.text_cross_Image.performClick();
        Launcher.waitFor(() -> server.store().find("entityLocks", "id", "ServiceOrder:SO-1001") == null);
        Launcher.waitFor(() -> record.getSharedPreferences("mize_releaselock_pref", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void anInboxOrderHeldByAnotherUserShowsWhoHoldsItAndItsSaveIsRefused() throws Exception {
        MZActivity_Edit_SO record = RecordScreen.inboxOrder(Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders"), 1);
        // Inbox row 1 is SO-1002.
        assertEquals("SO-1002", record.serviceOrder.getEntityCode());
        Launcher.waitFor(() -> RecordScreen.page(record).findViewById(R.id.ll_lock_info).getVisibility() == View.VISIBLE);
        assertEquals("Record is Locked by dealer1", lockText(record));
        assertEquals("dealer1", server.store().find("entityLocks", "id", "ServiceOrder:SO-1002").get("lockedByUser").getAsString());

        RecordScreen.views(RecordScreen.pageTitled(record, "Product"), EditText.class).get(0).setText("DV-500");
        RecordScreen.page(record).findViewById(R.id.options_save).performClick();
        // Waits past the progress alert whose text starts with "Loading" until the result alert
        // shows.
        Launcher.waitFor(() -> latestAlert() != null && !shadowOf(latestAlert()).getMessage().toString().startsWith("Loading"));
        assertEquals("The record was not saved.\nRecord is locked by dealer1", shadowOf(latestAlert()).getMessage().toString());
        // A refused save keeps the record screen open, and the stored order does not contain the
        // typed value.
        assertFalse(record.isFinishing());
        assertFalse(server.store().find("serviceOrders", "entityCode", "SO-1002").toString().contains("DV-500"));
    }

    @Test
    public void theInboxListsNothingButSaysSoWhenTheDeviceIsBlockedOrTheSessionEndedAtTheServer() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        // Blocks this device by the X-deviceUID header the app sent with its sign-in.
        JsonObject blocked = new JsonObject();
        blocked.addProperty("deviceUID", server.lastHeaders("/signin").get("X-deviceUID"));
        server.store().add("blockedDevices", blocked);
        AdapterView<?> rows = openInbox(home);
        // Kept so it can be dismissed after the device is unblocked.
        AlertDialog blockedAlert = latestAlert();
        assertEquals(0, rows.getAdapter().getCount());

        // The device is unblocked before the alert is dismissed, so only the removed session fails
        // the second open.
        server.store().remove("blockedDevices", "deviceUID", blocked.get("deviceUID").getAsString());
        blockedAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The regex keeps the text between "PLAY_SESSION=" and the next ";". For example, "a=1;
        // PLAY_SESSION=xyz; b=2" gives "xyz", which is the session removed from the store.
        server.store().removeSession(server.lastHeaders(INBOX).get("cookie").replaceAll(".*PLAY_SESSION=([^;]*).*", "$1"));
        // Backs out of the inbox so the tile can open it again.
        home.onBackPressed();
        rows = openInbox(home);
        assertEquals("Session expired, please logout and login again!", shadowOf(latestAlert()).getMessage().toString());
        assertEquals(0, rows.getAdapter().getCount());
    }

    private static String lockText(MZActivity_Edit_SO record) {
        return ((TextView) RecordScreen.page(record).findViewById(R.id.sec_rec_loc_by_user)).getText().toString();
    }

    /** Taps the block's Inbox tile; the inbox list once its call has been answered with an alert. */
    private static AdapterView<?> openInbox(AppCompatActivity home) {
        ((AdapterView<?>) home.findViewById(R.id.sb_action_tiles)).performItemClick(null, 1, 1);
        // Runs the work the tile click posted to the main looper before polling for the alert; the
        // list is returned even when it is empty.
        shadowOf(Looper.getMainLooper()).idle();
        Launcher.waitFor(() -> latestAlert() != null);
        return home.findViewById(R.id.mz_inbox_list);
    }

    private static AlertDialog latestAlert() {
        // Null unless the latest dialog is an AlertDialog that is still showing, so an alert
        // already dismissed never ends a wait.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }
}
