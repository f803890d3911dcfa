package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubserver.StubServer;

/** Issue 21: the service blocks' tiles; New and Inbox open their screens, an inbox order its record, Clock In/Out and Report Time save. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOverviewJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theServiceOrdersTileShowsItsTiles_NewAndInboxOpenTheirScreens_AnInboxOrderOpensItsRecord() throws Exception {
        AppCompatActivity home = homeBlock("Service Orders");
        GridView tiles = home.findViewById(R.id.sb_action_tiles);
        assertEquals("New", tiles.getAdapter().getItem(0));
        assertEquals("Inbox", tiles.getAdapter().getItem(1));

        // New: a new service order on the block's meta, to fill in
        tiles.performItemClick(null, 0, 0);
        Intent[] started = new Intent[1];
        assertTrue(SignedInUser.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null));
        MZActivity_Edit_SO order = Robolectric.buildActivity(MZActivity_Edit_SO.class, started[0]).setup().get();
        assertEquals(5, order.MODE);
        assertEquals("PRODUCT", order.sectionGrpArr[0].getSections().get(0).getLabel().getCode());
        assertTrue(order.domObjJSonString.contains("serialNumber"));

        tiles.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServiceInboxFragment);

        // Inbox: the technician's service order opens its record
        ListView rows = home.findViewById(R.id.mz_inbox_list);
        assertTrue(SignedInUser.waitFor(() -> rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        assertTrue(SignedInUser.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals("com.selvimex.activity_service_order_view_template_so", started[0].getAction());
        MZActivity_Edit_SO record = Robolectric.buildActivity(MZActivity_Edit_SO.class, started[0]).setup().get();
        assertEquals("SO-1001", record.serviceOrder.getEntityCode());
        assertTrue(record.domObjJSonString.contains("SN-31007-C"));
    }

    @Test
    public void technicianClocksInAndReportsTime() throws Exception {
        AppCompatActivity home = homeBlock("Technician Management");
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

    /** The app started and tech1 logged in, with the home tile of the block tapped: the block's overview shows. */
    private AppCompatActivity homeBlock(String label) throws Exception {
        AppCompatActivity home = (AppCompatActivity) Launcher.launch().get();
        Launcher.chooseOrganization(home, 0);
        Launcher.logIn(home, "tech1", "Tech1Pass!");
        assertTrue(SignedInUser.waitFor(() -> home.findViewById(com.selvimex.channelconnect.R.id.home_tiles) != null));
        AdapterView<?> blocks = home.findViewById(com.selvimex.channelconnect.R.id.home_tiles);
        int block = 0;
        while (!label.equals(blocks.getAdapter().getItem(block))) {
            block++;
        }
        blocks.performItemClick(null, block, block);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(ServiceOverviewFragment.class.getName()) != null);
        return home;
    }
}
