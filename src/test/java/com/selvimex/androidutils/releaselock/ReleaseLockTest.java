/*
 * Checks that closing an open record screen releases its lock once. tech1 signs in and starts the
 * first inbox row. The test waits for the server lock and for the kept postString preference, then
 * tears the screen down. It hands the last recorded broadcast to ForceAppCloseReceiver, which must
 * queue one job, and then runs the service's work by hand.
 */
package com.selvimex.androidutils.releaselock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.RecordScreen;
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
 * tech1 opens the inbox order SO-1001 from the start (its lock is taken and the
 * release kept); when the app goes with it open, the kept release is posted once and the preference
 * cleared; the stand-in releases the record's lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseLockTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void theKeptReleaseIsPostedOnceWhenTheAppGoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCompatActivity home = Launcher.homeBlock("tech1", "Tech1Pass!", "Service Orders");
        ((AdapterView<?>) home.findViewById(R.id.sb_action_tiles)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MZActivity_Edit_SO> record = RecordScreen.inboxRowStarted(home, 0);
        // Both waits come before teardown. Without the lock on the server, the check at the end
        // would find no SO-1001 lock even if nothing were released, and the preference must
        // already hold the release for the clearing check to mean anything.
        Launcher.waitFor(() -> server.store().find("entityLocks", "id", "ServiceOrder:SO-1001") != null);
        Launcher.waitFor(() -> app.getSharedPreferences("mize_releaselock_pref", Context.MODE_PRIVATE).contains("postString"));

        record.pause().stop().destroy();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last recorded broadcast is the one sent by the teardown, and the test delivers it to
        // the receiver itself.
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ForceAppCloseReceiver.class.getName(), broadcast.getComponent().getClassName());
        new ForceAppCloseReceiver().onReceive(app, broadcast);
        assertNull("no second, direct start of the service", shadowOf(app).getNextStartedService());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());

        ReleaseLockIntentService service = Robolectric.buildService(ReleaseLockIntentService.class).create().get();
        // Calling onHandleWork with the broadcast plays the part of the queued job running.
        service.onHandleWork(broadcast);

        assertTrue(server.store().findAll("entityLocks", "entityCode", "SO-1001").isEmpty());
        // SO-1002's single lock survives, so the release touches only this record's lock. The
        // empty preference file shows that the kept release is cleared once posted.
        assertEquals(1, server.store().findAll("entityLocks", "entityCode", "SO-1002").size());
        assertTrue(app.getSharedPreferences("mize_releaselock_pref", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
