package com.selvimex.androidutils.releaselock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonParser;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Issue 7, job 3: when the last activity goes while a lock release is stored, it is posted once and the
 * preference cleared; the stand-in releases the record's lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseLockTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void theStoredReleaseIsPostedOnceWhenTheAppGoes() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        MZNetworkRequest signIn = new MZNetworkRequest();
        signIn.setServiceURL("/signin");
        signIn.setRequestType("POST");
        signIn.setContent("{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        NetworkFactory.getNetworkManager().processRequest(signIn);
        server.store().add("entityLocks", JsonParser.parseString(
                "{\"id\":\"ServiceOrder:SO-1001\",\"entityType\":\"ServiceOrder\",\"entityCode\":\"SO-1001\",\"lockedByUser\":\"tech1\"}").getAsJsonObject());
        app.getSharedPreferences("mize_releaselock_pref", Context.MODE_PRIVATE).edit()
                .putString("title", "Service order SO-1001")
                .putString("postString", "{\"id\":\"ServiceOrder:SO-1001\",\"entityType\":\"ServiceOrder\",\"entityCode\":\"SO-1001\"}")
                .putString("URL", "/entityLock/release").commit();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.pause().stop().destroy();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ForceAppCloseReceiver.class.getName(), broadcast.getComponent().getClassName());
        new ForceAppCloseReceiver().onReceive(app, broadcast);
        assertNull("no second, direct start of the service", shadowOf(app).getNextStartedService());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());

        ReleaseLockIntentService service = Robolectric.buildService(ReleaseLockIntentService.class).create().get();
        service.onHandleWork(broadcast);

        assertTrue(server.store().findAll("entityLocks", "entityCode", "SO-1001").isEmpty());
        assertEquals(1, server.store().findAll("entityLocks", "entityCode", "SO-1002").size());
        assertTrue(app.getSharedPreferences("mize_releaselock_pref", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
