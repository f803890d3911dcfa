package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.service.serviceorder.activity.SOClokActivity;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.common.ServiceInboxFragment;
import com.selvimex.testsupport.SignedInUser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubserver.StubServer;

/** Issue 21: the service blocks' tiles; Inbox opens the block's inbox, Clock In/Out and Report Time save. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceOverviewJobsTest {

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        LocalizationHelper.getInstance().initDataSource(app);
        SignedInUser.signIn(app, "tech1", "Tech1Pass!");
    }

    @After
    public void tearDown() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    @Test
    public void serviceOrderInboxOpensFromItsTile() {
        AppCompatActivity host = overview("SB_SERVICE_ORDER");
        GridView tiles = host.findViewById(R.id.sb_action_tiles);
        assertEquals("Inbox", tiles.getAdapter().getItem(1));
        tiles.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServiceInboxFragment);
    }

    @Test
    public void technicianClocksInAndReportsTime() {
        AppCompatActivity host = overview("sb_tech_management");
        GridView tiles = host.findViewById(R.id.sb_action_tiles);

        tiles.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult clock = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SOClokActivity.class.getName(), clock.intent.getComponent().getClassName());
        assertEquals(11133, clock.requestCode & 0xffff);
        save(Robolectric.buildActivity(SOClokActivity.class, clock.intent).setup().get(),
                "{\"entityType\":\"ServiceOrder\",\"requestCode\":\"SO-1001\",\"startTime\":\"2026-12-18 08:00\"}");

        tiles.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult report = shadowOf(host).getNextStartedActivityForResult();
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

    private AppCompatActivity overview(String smartBlock) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.content_frame);
        host.setContentView(container);
        ServiceSpecs.getInstance().initServiceSpecs(host, R.id.content_frame, smartBlock);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag(ServiceOverviewFragment.class.getName()) != null);
        return host;
    }
}
