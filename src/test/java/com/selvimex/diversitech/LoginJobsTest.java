/*
 * Tests the login flows end to end under Robolectric against a stub HTTP server: password login,
 * wrong and empty input, forgot password, remember-me, offline login, expired passwords, one-time
 * codes, browsing without login, logout, server-ended sessions and the session-timeout alarm. Each
 * test starts the launcher through the Launcher helpers and signs in with `logIn`. Sign-in
 * finishes asynchronously, so tests wait with `waitFor` until a view appears, or run
 * `shadowOf(Looper.getMainLooper()).idle()` so that posted UI work completes. The results are read
 * from the home tiles, the drawer, alert dialogs, the `USER_PREF` preferences, the
 * `CommonUtilities` login state and the records in the server's store.
 */
package com.selvimex.diversitech;

import static com.selvimex.testsupport.Launcher.chooseOrganization;
import static com.selvimex.testsupport.Launcher.launch;
import static com.selvimex.testsupport.Launcher.logIn;
import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.activity.ChangePasswordActivity;
import com.selvimex.channelconnect.activity.OfflineDocumentsActivity;
import com.selvimex.common.SessionTimeoutReceiver;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * From the launcher of the manifest: login, the home screen and its drawers, and logout, as a new user
 * does them on the login screen; forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * A single rule instance, declared as a class rule, serves every test in this class; tests
     * read the request headers it recorded and the records in its store.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * Returns null while the home screen is not shown, so tests use a null result as proof that
     * login did not reach home.
     */
    private static AdapterView<?> tiles(Activity activity) {
        return activity.findViewById(com.selvimex.channelconnect.R.id.home_tiles);
    }

    /**
     * Counts every dialog Robolectric has recorded, progress dialogs included, so a true result
     * means nothing is still on screen.
     */
    private static boolean noDialogShows() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** The message of the last alert shown, once one with a message other than the progress note shows. */
    private static String alertMessage() throws InterruptedException {
        // ProgressDialog is a subclass of AlertDialog, so the instanceof check is what skips the
        // progress note; waiting first keeps getMessage from reading an alert that is not showing
        // yet.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the home tile of the label. */
    private static void tapTile(Activity activity, String label) {
        // The label must be one of the adapter's items; the scan starts at position 0 and stops at
        // the first equal item.
        AdapterView<?> tiles = tiles(activity);
        int tile = 0;
        while (!label.equals(tiles.getAdapter().getItem(tile))) {
            tile++;
        }
        // Clicks with no view and passes the position as both position and id, which is enough for
        // an item-click listener that reads only the position.
        tiles.performItemClick(null, tile, tile);
        // Running the posted work records any activity the tile starts, so the caller can read it
        // with getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and logs the user in up to the home screen. */
    private static Activity logInToHome(String user, String password) throws Exception {
        Activity activity = launch().get();
        logIn(activity, user, password);
        // Sign-in returns before home is built, so the helper only hands back the activity once
        // the tiles view exists.
        waitFor(() -> tiles(activity) != null);
        return activity;
    }

    @Test
    public void aUserLogsInToTheirTilesAndDrawerMenus() throws Exception {
        Activity activity = logInToHome("tech1", "Tech1Pass!");
        // Home keeps loading behind dialogs; waiting until none shows makes the counts below those
        // of the fully loaded screen.
        waitFor(LoginJobsTest::noDialogShows);
        // tech1 gets nine tiles with "Knowledge Center" first, and the drawer also has nine
        // entries.
        assertEquals(9, tiles(activity).getAdapter().getCount());
        assertEquals("Knowledge Center", tiles(activity).getAdapter().getItem(0));
        ListView menu = activity.findViewById(com.selvimex.channelconnect.R.id.left_drawer);
        assertEquals(9, menu.getAdapter().getCount());
        assertEquals("Dana Field", ((TextView) activity.findViewById(com.selvimex.channelconnect.R.id.txt_profile_name)).getText().toString());
        // A technician's home has no greeting view; the dealer test further down checks the
        // greeting that a non-technician sees.
        assertNull(activity.findViewById(com.selvimex.channelconnect.R.id.home_greeting));
        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
    }

    @Test
    public void tech2LogsInToHomeAndOpensTheOfflineDocumentsAsAList() throws Exception {
        Activity activity = logInToHome("tech2", "Tech2Pass!");
        assertEquals("Robin Lane", ((TextView) activity.findViewById(com.selvimex.channelconnect.R.id.txt_profile_name)).getText().toString());
        tapTile(activity, "Offline Documents");
        // The tile's intent is resolved through the package manager, so the check also proves the
        // manifest maps it to OfflineDocumentsActivity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineDocumentsActivity.class.getName(), opened.resolveActivity(activity.getPackageManager()).getClassName());
        // Robolectric does not run started activities, so the test builds the documents screen
        // from the recorded intent.
        Activity documents = Robolectric.buildActivity(OfflineDocumentsActivity.class, opened).setup().get();
        waitFor(() -> documents.findViewById(R.id.no_records_found) != null);
        // With no stored documents, the empty-list note shows and the rearrange control stays
        // hidden.
        assertEquals(View.VISIBLE, documents.findViewById(R.id.no_records_found).getVisibility());
        assertEquals(View.GONE, documents.findViewById(R.id.tv_rearrange_ko).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage_emptyFieldsShowTheirMessageAndSendNothing() throws Exception {
        Activity activity = launch().get();
        logIn(activity, "dealer1", "wrong");
        TextView passwordMessage = activity.findViewById(R.id.txtendErrorMessage);
        waitFor(() -> passwordMessage.getVisibility() == View.VISIBLE);
        // The error text comes from the server's sign-in answer and shows under the password
        // field.
        assertEquals("Invalid user name or password", passwordMessage.getText().toString());

        // Captures the headers object of the last /signin request, so the test can check later
        // that the empty-field tries send nothing.
        Map<String, String> lastSignIn = server.lastHeaders("/signin");
        logIn(activity, "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter Email/User Id", ((TextView) activity.findViewById(R.id.txtErrorMessage)).getText().toString());
        // The expected text ends with a space; the assertion compares the exact string.
        assertEquals("Please enter Password ", passwordMessage.getText().toString());
        // With a user id but no password, the user-id error hides and only the password message
        // stays visible.
        logIn(activity, "dealer1", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.txtErrorMessage).getVisibility());
        assertEquals(View.VISIBLE, passwordMessage.getVisibility());
        // Gives any background request time to arrive before the test checks that none was
        // recorded.
        Thread.sleep(300);
        // The same headers object as before means no newer /signin request was recorded after the
        // wrong-password try.
        assertSame(lastSignIn, server.lastHeaders("/signin"));
        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
    }

    @Test
    public void forgotPasswordSendsAKnownUsersResetMail_anUnknownOneIsRefusedByTheServer_anEmptyOneIsNotSent() throws Exception {
        Activity activity = launch().get();
        // The forgot form replaces the login form inside the same activity, which is why the last
        // assertions see btn_login again and the forgot field gone.
        activity.findViewById(R.id.tv_forgotpwd_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText loginId = activity.findViewById(R.id.et_forgot_login_id);
        TextView answer = activity.findViewById(R.id.txt_forgot_password_message);

        activity.findViewById(R.id.btn_forgot_submit).performClick();
        // The empty-id message is set before any idle or wait, so the check is made on the device
        // without a server round trip.
        assertEquals("Please enter your User Id", answer.getText().toString());
        Thread.sleep(300);
        // An empty headers map for /forgotPassword1 is the proof that nothing was sent.
        assertTrue(server.lastHeaders("/forgotPassword1").isEmpty());

        loginId.setText("nobody");
        activity.findViewById(R.id.btn_forgot_submit).performClick();
        // The refusal for an unknown id is the server's text shown in the same answer view.
        waitFor(() -> answer.getText().toString().equals("No user has the login id nobody"));

        loginId.setText("tech1");
        activity.findViewById(R.id.btn_forgot_submit).performClick();
        waitFor(() -> answer.getText().toString().equals("A password reset mail has been sent to dana.field@example.com"));
        // Exactly one mail record addressed to tech1's mail shows that the reset was sent once.
        assertEquals(1, server.store().findAll("sentMails", "to", "dana.field@example.com").size());

        activity.findViewById(R.id.btn_forgot_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertNull(activity.findViewById(R.id.et_forgot_login_id));
    }

    @Test
    public void rememberMeStaysTickedOnTheNextStart() throws Exception {
        Activity activity = launch().get();
        ((CheckBox) activity.findViewById(R.id.remember_pwd_checkbox)).setChecked(true);
        logIn(activity, "dealer1", "Dealer1Pass!");
        waitFor(() -> tiles(activity) != null);

        Activity next = launch().get();
        CheckBox remember = next.findViewById(R.id.remember_pwd_checkbox);
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        logIn(next, "dealer1", "Dealer1Pass!");
        waitFor(() -> tiles(next) != null);
        // A third launch after logging in unticked shows that the choice is rewritten on every
        // login, not only kept.
        assertFalse(((CheckBox) launch().get().findViewById(R.id.remember_pwd_checkbox)).isChecked());
    }

    @Test
    public void withoutNetworkAUserWhoLoggedInBeforeLogsInOffline() throws Exception {
        logInToHome("dealer1", "Dealer1Pass!");
        // the device keeps no plain password for the offline check
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0).getAll().containsValue("Dealer1Pass!"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = launch().get();
        logIn(offline, "dealer1", "wrong");
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, a wrong password is answered with the connectivity alert rather than the
        // invalid-password message, and home does not open.
        assertEquals("Please check internet connection", alertMessage());
        assertNull(tiles(offline));
        logIn(offline, "dealer1", "Dealer1Pass!");
        shadowOf(Looper.getMainLooper()).idle();
        // The correct password opens the offline home, which shows three tiles.
        assertEquals(3, tiles(offline).getAdapter().getCount());
    }

    /** expired1 logs in; the login screen asks for Change Password, whose intent is returned. */
    private static Intent changePasswordAskedOfExpired1(Activity activity) throws Exception {
        logIn(activity, "expired1", "Expired1Pass!");
        // The change screen is started for a result; peek leaves it queued so that each caller
        // reads the same request.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void anExpiredPasswordIsChangedOnChangePassword_thenLoginGoesHome() throws Exception {
        Activity activity = launch().get();
        Intent started = changePasswordAskedOfExpired1(activity);

        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("Expired1Pass!");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("Renewed1Pass!");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("Renewed1Pass!");
        screen.findViewById(R.id.btn_change_password).performClick();
        // The screen finishes only after the server accepted the change.
        waitFor(screen::isFinishing);
        assertEquals("Renewed1Pass!", server.store().find("users", "loginId", "expired1").get("password").getAsString());
        // The store now holds the new password, with passwordExpired set to "N".
        assertEquals("N", server.store().find("users", "loginId", "expired1").get("passwordExpired").getAsString());

        // Hands the screen's result code and intent back to the login activity as Android would;
        // login then goes on to home.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> tiles(activity) != null);
        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
    }

    @Test
    public void backingOutOfChangePasswordWithAnExpiredPasswordDoesNotLogIn() throws Exception {
        Activity activity = launch().get();
        Intent started = changePasswordAskedOfExpired1(activity);

        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        // Back finishes the screen, and whatever result it set is passed back just as in the
        // success case.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
        assertNull(tiles(activity));
    }

    @Test
    public void withMfaTheOtpStepShows_aWrongOtpIsRefused_theRightOneGoesOn() throws Exception {
        Activity activity = launch().get();
        logIn(activity, "mfa1", "Mfa1Pass!");
        View otpStep = activity.findViewById(R.id.otp_verify_view);
        waitFor(() -> otpStep.getVisibility() == View.VISIBLE);
        waitFor(LoginJobsTest::noDialogShows);
        // Reads the code from the first mail recorded for mfa1, so the sign-in must have sent at
        // least one.
        String otp = server.store().findAll("sentMails", "to", "mfa1@example.com").get(0).get("otp").getAsString();

        EditText otpField = otpStep.findViewById(R.id.otpText);
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // else "000000".
        otpField.setText("000000".equals(otp) ? "111111" : "000000");
        otpStep.findViewById(R.id.verifyOTPButton).performClick();
        // A wrong code raises an alert and neither opens home nor logs the user in.
        assertEquals("The code is not valid", alertMessage());
        assertNull(tiles(activity));
        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));

        otpField.setText(otp);
        otpStep.findViewById(R.id.verifyOTPButton).performClick();
        waitFor(() -> tiles(activity) != null);
        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
    }

    @Test
    public void browseWithoutLoginOpensHomeWithoutASession() throws Exception {
        Activity activity = launch().get();
        // Organization 0 is the one whose login screen offers browsing without an account.
        chooseOrganization(activity, 0);

        activity.findViewById(R.id.txt_back).performClick();
        waitFor(() -> tiles(activity) != null);
        // Browsing without a login shows only two tiles and stores no session info.
        assertEquals(2, tiles(activity).getAdapter().getCount());
        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
        assertNull(CommonUtilities.getInstance().getUserSessionInfo(activity));
    }

    @Test
    public void aNonTechnicianHasTheGreetingHome_logoutFromTheMenuEndsTheSession() throws Exception {
        Activity activity = logInToHome("dealer1", "Dealer1Pass!");
        assertEquals("Welcome, Robin Counter", ((TextView) activity.findViewById(com.selvimex.channelconnect.R.id.home_greeting)).getText().toString());
        String cookie = activity.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "");
        // Cuts the session token out of the cookie: 13 is the length of "PLAY_SESSION=", and the
        // split drops what follows the first ';', so "PLAY_SESSION=abc; Path=/" gives "abc".
        String token = cookie.substring(cookie.indexOf("PLAY_SESSION=") + 13).split(";")[0];
        // The server holds a session for that token while the user is logged in.
        assertNotNull(server.store().session(token));

        activity.findViewById(com.selvimex.channelconnect.R.id.btn_logout).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_login) != null);
        assertNull(tiles(activity));
        // Logout removed the session on the server too, not only on the device.
        assertNull(server.store().session(token));
        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
        assertNull(CommonUtilities.getInstance().getUserSessionInfo(activity));
    }

    @Test
    public void afterLogoutAnotherUserLogsInToHome() throws Exception {
        Activity activity = logInToHome("tech1", "Tech1Pass!");
        // Logging out while home is still loading would race its dialogs, so the test waits for
        // them to close first.
        waitFor(LoginJobsTest::noDialogShows);
        activity.findViewById(com.selvimex.channelconnect.R.id.btn_logout).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_login) != null);

        logIn(activity, "tech2", "Tech2Pass!");
        waitFor(() -> tiles(activity) != null);
        waitFor(LoginJobsTest::noDialogShows);
        // tech2's home starts with "Offline Documents" rather than tech1's "Knowledge Center",
        // which shows the earlier user's tiles are gone.
        assertEquals("Offline Documents", tiles(activity).getAdapter().getItem(0));
        assertEquals("Robin Lane", ((TextView) activity.findViewById(com.selvimex.channelconnect.R.id.txt_profile_name)).getText().toString());
    }

    @Test
    public void afterTheServerEndedTheSessionLogoutFromTheExpiredAlertLeavesTheUserLoggedOutWithTheExpiredNote() throws Exception {
        // Keeps the controller so that the session-timeout intent can later be delivered to this
        // same launcher instance.
        ActivityController<? extends Activity> launcher = launch();
        Activity activity = launcher.get();
        chooseOrganization(activity, 0);
        logIn(activity, "tech1", "Tech1Pass!");
        waitFor(() -> tiles(activity) != null);
        tapTile(activity, "Service Orders");
        ((AdapterView<?>) activity.findViewById(com.selvimex.androidutils.R.id.sb_action_tiles)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> inbox = activity.findViewById(com.selvimex.androidutils.R.id.mz_inbox_list);
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() > 0);
        String cookie = activity.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "");
        // Deletes the session from the store, so the server refuses the app's next request as if
        // the session had ended there.
        server.store().removeSession(cookie.substring(cookie.indexOf("PLAY_SESSION=") + 13).split(";")[0]);

        // Opening an inbox row sends the refused request, which raises the expired alert.
        inbox.performItemClick(null, 0, 0);
        assertEquals("Session expired, please logout and login again!", alertMessage());
        // The positive button starts the launcher with the session-timeout action, recorded as the
        // next started activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the launcher, on top of its task, serves the session-timeout action it is started with
        launcher.newIntent(shadowOf(activity).getNextStartedActivity());
        // The launcher answers that action with the expired note, shows the login form and leaves
        // the user logged out.
        assertEquals(activity.getString(com.selvimex.channelconnect.R.string.session_expired_note), alertMessage());
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertNull(tiles(activity));
        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
    }

    @Test
    public void afterLoginTheSessionTimeCheckIsArmed() throws Exception {
        Activity activity = logInToHome("dealer1", "Dealer1Pass!");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm may be set after home shows, so the test waits for it.
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Expects the trigger 1800 - 60 = 1740 s, or 1,740,000 ms, from now; the 60,000 ms
        // tolerance covers the time spent since login.
        long expected = System.currentTimeMillis() + (1800 - 60) * 1000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60000);
        // The alarm's pending intent targets SessionTimeoutReceiver, so the session-time check
        // fires through that receiver.
        assertEquals(SessionTimeoutReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
