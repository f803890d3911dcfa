package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.service.serviceorder.activity.SOClokActivity;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.common.ServiceInboxFragment;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.SignedInUser;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Issue 21: the service blocks' tiles; New and Inbox open their screens, Clock In/Out and Report Time save. */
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
    public void technicianClocksInAndReportsTime() throws Exception {
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Technician Management");
        GridView tiles = home.findViewById(R.id.sb_action_tiles);

        tiles.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult clock = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SOClokActivity.class.getName(), clock.intent.getComponent().getClassName());
        assertEquals(11133, clock.requestCode & 0xffff);
        save(Robolectric.buildActivity(SOClokActivity.class, clock.intent).setup().get(),
                "{\"entityType\":\"ServiceOrder\",\"requestCode\":\"SO-1001\",\"startTime\":\"2026-12-18 08:00\"}");

        tiles.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult report = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SOReportTimeActivity.class.getName(), report.intent.getComponent().getClassName());
        SOReportTimeActivity screen = Robolectric.buildActivity(SOReportTimeActivity.class, report.intent).setup().get();
        screen.domObjJSonString = "{\"entityType\":\"ServiceOrder\",\"requestCode\":\"\",\"hours\":\"2\"}";
        screen.performSave(null);
        assertTrue(screen.curErrMsgMap.size() > 0);
        save(screen, "{\"entityType\":\"ServiceOrder\",\"requestCode\":\"SO-1001\",\"hours\":\"2\"}");

        List<JsonObject> saved = server.store().findAll("resourceActivities", "loginId", "tech1");
        assertEquals(2, saved.size());
    }

    private void save(SOReportTimeActivity screen, String record) {
        screen.domObjJSonString = record;
        screen.performSave(null);
        assertTrue(SignedInUser.waitFor(screen::isFinishing));
    }
}
