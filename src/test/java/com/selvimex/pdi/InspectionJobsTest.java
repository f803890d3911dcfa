package com.selvimex.pdi;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Issue 34: inspections from the home screen — the list, a form saved offline, Sync all. */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private ActivityController<MainActivity> inspections;

    @After
    public void tearDown() {
        if (inspections != null) {
            inspections.destroy();
        }
    }

    /** Taps the home's Inspections tile as the user and starts the screen it opens; waits for the server's records in its list. */
    private MainActivity openInspections(String user, String password) throws Exception {
        AppCompatActivity home = Launcher.homeBlock(user, password, "Inspections");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        inspections = Robolectric.buildActivity(MainActivity.class, started).setup();
        MainActivity screen = inspections.get();
        waitFor(() -> list(screen).getCount() >= 2);
        return screen;
    }

    private static ListView list(MainActivity screen) {
        return (ListView) find(screen.findViewById(R.id.pdi_container), ListView.class);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String remarks(JsonObject record) {
        return record.getAsJsonObject("formInstance").getAsJsonObject("formDefinition").getAsJsonObject("form").getAsJsonArray("sectionGroups")
                .get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("fields").get(0)
                .getAsJsonObject().get("value").getAsString();
    }

    @Test
    public void anInspectionFilledOfflineIsPostedBySyncAll() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        assertEquals("INSP-501 | Draft", list(screen).getAdapter().getItem(0));
        shadowOf(list(screen)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        EditText remarks = (EditText) find(screen.findViewById(R.id.pdi_container), EditText.class);
        assertEquals("Checked at delivery", remarks.getText().toString());

        setNetwork(null);
        remarks.setText("Scratch on the left door");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.pdi_saved_offline), ShadowToast.getTextOfLatestToast());
        assertEquals("Checked at delivery", remarks(server.store().find("inspectionForms", "id", "501")));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        waitFor(() -> "Scratch on the left door".equals(remarks(server.store().find("inspectionForms", "id", "501"))));
    }

    @Test
    public void onCellularDataSyncAllAsksFirst_NoStopsIt() throws Exception {
        MainActivity screen = openInspections("inspector1", "Inspector1Pass!");
        shadowOf(list(screen)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        setNetwork(null);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        Map<String, String> lastStatusCheck = server.lastHeaders("/entityGroup/entityStatus");
        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cellular data", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.isDownloadOKWithCellular);
        assertSame(lastStatusCheck, server.lastHeaders("/entityGroup/entityStatus"));

        shadowOf(screen).clickMenuItem(R.id.action_sync_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.isDownloadOKWithCellular);
        waitFor(() -> server.lastHeaders("/entityGroup/entityStatus") != lastStatusCheck);
    }
}
