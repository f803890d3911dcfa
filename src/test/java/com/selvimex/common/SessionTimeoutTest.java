/*
 * Drives the session-expiry flow end to end: before each test tech1 logs in through the launcher
 * against the stub server, and the tests then fire the login's scheduled alarm by hand, pass the
 * service intent it starts to a directly built SessionTimeoutService, and check whether the
 * count-down screen opened or a later check was scheduled. A test shortens a session by writing
 * expiresAt on the server store's session record, which it finds through the login's PLAY_SESSION
 * cookie. The Robolectric queues of scheduled alarms, started services and started activities are
 * shared by the helpers, so each helper takes entries in the order the app produces them.
 */
package com.selvimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.diversitech.CxCloudActivity;
import com.selvimex.testsupport.Launcher;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * From the launcher: after tech1's login the session check the alarm starts, and the
 * count-down dialog's Renew and run-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

    /**
     * As a class rule the stub server is set up once and shared by both tests of the class.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    /**
     * Waiting for the home tiles and then for a scheduled alarm matters: alarmFires and the test's
     * peeks find nothing unless the login has already scheduled the first check.
     */
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Activity home = Launcher.launch().get();
        Launcher.logIn(home, "tech1", "Tech1Pass!");
        Launcher.waitFor(() -> home.findViewById(com.selvimex.channelconnect.R.id.home_tiles) != null);
        Launcher.waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        // Draining the started-activity queue means a later getNextStartedActivity returns only
        // what the session check opens; without it the assertNull after the first check would see
        // a screen the login opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the login opened
        }
    }

    /**
     * The returned record is the one the server reads, so changing its expiresAt changes what the
     * next check is told.
     */
    private stubserver.Store.Session session() {
        String cookie = app.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "");
        // For a cookie "PLAY_SESSION=abc; Path=/", skipping the 13 characters of "PLAY_SESSION="
        // leaves "abc; Path=/" and splitting on ';' leaves "abc".
        return server.store().session(cookie.substring(cookie.indexOf("PLAY_SESSION=") + 13).split(";")[0]);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm goes off: its broadcast reaches the receiver, which starts the check; the check runs. */
    private void alarmFires() throws Exception {
        // getNextScheduledAlarm takes the alarm off the shadow's list, unlike
        // peekNextScheduledAlarm, so a later peek sees only the alarm the check itself schedules.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull("no check scheduled", alarm);
        // Sending the PendingIntent delivers the broadcast; idling the main looper runs the
        // receiver, which is what starts the service.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SessionTimeoutService.class.getName(), started.getComponent().getClassName());
        // Calling onHandleIntent directly runs the check on the test thread, so its effects are in
        // place when this helper returns.
        SessionTimeoutService service = Robolectric.buildIntentService(SessionTimeoutService.class, started).create().get();
        service.onHandleIntent(started);
    }

    /** The alarm goes off inside the warning window; the count-down screen the check opens is started. */
    private SessionTimeoutDialogActivity countDown() throws Exception {
        alarmFires();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionTimeoutDialogActivity.class.getName(), dialog.getComponent().getClassName());
        return Robolectric.buildActivity(SessionTimeoutDialogActivity.class, dialog).setup().get();
    }

    @Test
    public void insideTheWarningWindowTheCountDownOpens_outsideItTheNextCheckIsScheduled() throws Exception {
        ShadowAlarmManager alarms = alarms();

        alarmFires();
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull(next);
        // The upper bound of 1740 s leaves the 60 s warning window before expiry; the lower bound
        // allows for time already spent between the login and this check.
        long delaySeconds = (next.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue("next check when the 60 s window starts, was " + delaySeconds, delaySeconds > 1700 && delaySeconds <= 1740);

        // Even 65 s left makes the check open the count-down, so a session this close to the
        // window counts as inside it.
        session().expiresAt = System.currentTimeMillis() + 65_000;
        alarmFires();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionTimeoutDialogActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    public void renewKeepsTheSessionGoing_runningOutOpensTheExpiredLogin() throws Exception {
        session().expiresAt = System.currentTimeMillis() + 60_000;
        SessionTimeoutDialogActivity activity = countDown();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either 59 or 60 is accepted because a second may pass between setting expiresAt and
        // building the dialog's message.
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().matches(".* (59|60) seconds.*"));

        ((Button) dialog.findViewById(R.id.btn_positive)).performClick();
        // Gives the Renew request up to about 5 s (100 × 50 ms) to complete and finish the
        // activity, idling the main looper on each pass so posted work runs.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // Renew has extended the server-side session, and the check after it is again scheduled at
        // the start of the renewed session's window.
        assertTrue(session().remainingSeconds() > 1700);
        long nextCheck = (alarms().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue("next check when the renewed session's window starts, was " + nextCheck, nextCheck > 1700 && nextCheck <= 1740);

        session().expiresAt = System.currentTimeMillis() + 60_000;
        SessionTimeoutDialogActivity waiting = countDown();
        // Advancing the looper clock 61 s runs out the 60 s count-down without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent expired = shadowOf(waiting).getNextStartedActivity();
        assertEquals("com.selvimex.actvity_to_open_if_session_timeout", expired.getAction());
        assertTrue(expired.getBooleanExtra("isSessionExpired", false));
        assertTrue(waiting.isFinishing());

        // the launcher serves that action: it logs out and shows the login screen with the expired note
        assertEquals(CxCloudActivity.class.getName(), expired.resolveActivity(app.getPackageManager()).getClassName());
        // Building CxCloudActivity from the expired intent follows the same path a device would
        // after the count-down runs out.
        CxCloudActivity login = Robolectric.buildActivity(CxCloudActivity.class, expired).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.findViewById(com.selvimex.channelconnect.R.id.btn_login));
        assertFalse(CommonUtilities.getInstance().isLogeedin(login));
        assertEquals(app.getString(com.selvimex.channelconnect.R.string.session_expired_note),
                String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
