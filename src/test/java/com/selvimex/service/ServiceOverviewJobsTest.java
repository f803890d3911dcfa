package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.service.serviceorder.activity.SOClokActivity;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.common.ServiceInboxFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Issue 21: the service blocks' tiles; New and Inbox open their screens, Clock In/Out and Report Time save from the page's Save (issue 31), the Search tiles open the search screen (issue 39). */
@RunWith(RobolectricTestRunner.class)
public class ServiceOverviewJobsTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void theServiceOrdersTileShowsItsTiles_NewAndInboxOpenTheirScreens() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        GridView tiles = home.findViewById(R.id.sb_action_tiles);
        assertEquals("New", tiles.getAdapter().getItem(0));
        assertEquals("Inbox", tiles.getAdapter().getItem(1));

        // New: a new service order on the block's meta, to fill in
        MZActivity_Edit_SO order = Launcher.newServiceOrder(home);
        assertEquals(5, order.MODE);
        assertEquals("PRODUCT", order.sectionGrpArr[0].getSections().get(0).getLabel().getCode());
        assertTrue(order.domObjJSonString.contains("serialNumber"));

        tiles.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServiceInboxFragment);

        // Inbox: the technician's service orders (RecordScreen.serviceOrderFromInbox opens them)
        ListView rows = home.findViewById(R.id.mz_inbox_list);
        assertTrue(SignedInUser.waitFor(() -> rows.getAdapter().getCount() == 2));
    }

    @Test
    public void technicianClocksInAndOutAndReportsTimeFromThePagesSave_AMissingServiceOrderIsNotStored() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Technician Management");
        GridView tiles = home.findViewById(R.id.sb_action_tiles);

        tiles.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult clock = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SOClokActivity.class.getName(), clock.intent.getComponent().getClassName());
        assertEquals(11133, clock.requestCode & 0xffff);
        SOClokActivity clockScreen = open(SOClokActivity.class, clock.intent);
        type(clockScreen, "SO-1001");
        pickDateTime(clockScreen, 0, 8, 0);
        pickDateTime(clockScreen, 1, 16, 30);
        tapSave(clockScreen);
        assertTrue(SignedInUser.waitFor(clockScreen::isFinishing));

        tiles.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult report = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SOReportTimeActivity.class.getName(), report.intent.getComponent().getClassName());
        SOReportTimeActivity screen = open(SOReportTimeActivity.class, report.intent);
        type(screen, "", "2", "Fan replaced");
        tapSave(screen);
        assertEquals("Service order: Value is required",
                ((TextView) RecordScreen.page(screen).findViewById(R.id.mzfield_error_text)).getText().toString());
        assertFalse(screen.isFinishing());
        type(screen, "SO-1001", "2", "Fan replaced");
        tapSave(screen);
        assertTrue(SignedInUser.waitFor(screen::isFinishing));

        List<JsonObject> saved = server.store().findAll("resourceActivities", "loginId", "tech1");
        assertEquals(2, saved.size());
        assertEquals("12/18/2026 08:00", saved.get(0).get("startTime").getAsString());
        assertEquals("12/18/2026 16:30", saved.get(0).get("endTime").getAsString());
        assertEquals("SO-1001", saved.get(1).get("requestCode").getAsString());
        assertEquals("2", saved.get(1).get("hours").getAsString());
        assertEquals("Fan replaced", saved.get(1).get("notes").getAsString());
    }

    @Test
    public void theSearchTilesOpenTheSearchScreenOnTheirBlock() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        ((GridView) home.findViewById(R.id.sb_action_tiles)).performItemClick(null, 2, 2);
        assertEquals("SB_SERVICE_ORDER", openSearch(home).getIntent().getStringExtra("selectedSmartBlock"));

        home = Launcher.homeBlock("tech1", "Tech1Pass!", "Technician Management");
        GridView tiles = home.findViewById(R.id.sb_action_tiles);
        tiles.performItemClick(null, 2, 2);
        Activity reportTime = openSearch(home);
        assertEquals("REPORTTIME", reportTime.getIntent().getStringExtra("selectedSmartBlock"));
        assertTrue(reportTime.getIntent().getBooleanExtra("IS_SB_SELECTION_DISABLED", false));
        tiles.performItemClick(null, 3, 3);
        assertEquals("INDIRECTTIME", openSearch(home).getIntent().getStringExtra("selectedSmartBlock"));
    }

    /** The search screen the tapped tile opened, on its keyword field. */
    private static Activity openSearch(AppCompatActivity home) throws Exception {
        Activity search = Launcher.startedBy(home);
        assertEquals(GlobalSearchResultDisplayActivity.class, search.getClass());
        assertNotNull(((AppCompatActivity) search).getSupportActionBar().getCustomView().findViewById(R.id.searchfield));
        return search;
    }

    private static <T extends SOReportTimeActivity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.waitFor(() -> RecordScreen.page(screen) != null);
        return screen;
    }

    /** Types the values into the boxes of the page shown, first to last. */
    private static void type(SOReportTimeActivity screen, String... values) {
        List<EditText> boxes = RecordScreen.views(RecordScreen.page(screen), EditText.class);
        for (int i = 0; i < values.length; i++) {
            boxes.get(i).setText(values[i]);
        }
    }

    /** Taps the page's date-time field of the index and picks 12/18/2026 and the time in its dialogs. */
    private static void pickDateTime(SOReportTimeActivity screen, int index, int hour, int minute) {
        List<TextView> fields = new ArrayList<>();
        for (TextView view : RecordScreen.views(RecordScreen.page(screen), TextView.class)) {
            if (!(view instanceof EditText) && ((View) view.getParent()).getId() == R.id.mzfield_value_container) {
                fields.add(view);
            }
        }
        RecordScreen.pickDateTime(fields.get(index), 2026, 11, 18, hour, minute);
    }

    private static void tapSave(SOReportTimeActivity screen) {
        View save = RecordScreen.page(screen).findViewById(R.id.options_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
