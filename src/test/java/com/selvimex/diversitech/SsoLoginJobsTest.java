/*
 * Tests the organization-specific ways of signing in: the KCMA token login, CAS single sign-on,
 * the SAML web view, the device-security quick login, and the update check made at launch. A stub
 * server on a fixed port is started once for the class. Its organization and release records are
 * snapshotted at start and written back after every test, so that features added by one test do
 * not leak into the next. Tests switch a feature on by replacing the stored organization record,
 * launch the app, pick an organization, and then wait for home or for a toast or dialog, asserting
 * on the boolean that this file's waitFor returns.
 */
package com.selvimex.diversitech;

import static com.selvimex.testsupport.Launcher.chooseOrganization;
import static com.selvimex.testsupport.Launcher.launch;
import static com.selvimex.testsupport.Launcher.logIn;
import static com.selvimex.testsupport.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.samllogin.SAMLWebview;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/**
 * From the launcher: the organization's SSO login (KCMA token), the CAS single sign-on, the SAML web
 * view, the device-security quick login and the app-update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginJobsTest {

    /**
     * Started in startServer and stopped in stopServer, so every test in the class talks to the
     * same server.
     */
    private static StubServer server;
    private static JsonObject SEED_ORGANIZATION;
    private static JsonObject SEED_RELEASE;

    @BeforeClass
    public static void startServer() {
        // Uses the fixed port 8089.
        server = StubServer.start(8089);
        // The seed records are read before any test changes them, and forgetTheOrganization writes
        // them back after each test.
        SEED_ORGANIZATION = server.store().find("cxCloudConfig", "id", "ORG-1");
        SEED_RELEASE = server.store().find("appUpdates", "id", "REL-1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The normal organization as the administrator configured it, with the feature added. */
    private static void addFeatureToTheOrganization(String feature) {
        // Copies the currently stored record before adding the feature, so neither the stored
        // object nor the SEED_ORGANIZATION snapshot is changed in place.
        JsonObject org = server.store().find("cxCloudConfig", "id", "ORG-1").deepCopy();
        org.getAsJsonArray("features").add(feature);
        server.store().replace("cxCloudConfig", "id", "ORG-1", org);
    }

    /** The app's release record in the search index, with the latest and the minimum supported version. */
    private static void publishRelease(int latest, int minimum) {
        // Starts from the seed each time, so one call's versions never build on a previous call's.
        JsonObject release = SEED_RELEASE.deepCopy();
        release.addProperty("versionCode", latest);
        // The minimum version sits in a nested minSupportedVersion object, apart from the
        // top-level latest versionCode.
        release.getAsJsonObject("minSupportedVersion").addProperty("versionCode", minimum);
        server.store().replace("appUpdates", "id", "REL-1", release);
    }

    @After
    public void forgetTheOrganization() {
        // Putting the seed objects back undoes addFeatureToTheOrganization and publishRelease.
        server.store().replace("cxCloudConfig", "id", "ORG-1", SEED_ORGANIZATION);
        server.store().replace("appUpdates", "id", "REL-1", SEED_RELEASE);
        // The selected organization is held in a singleton; clearing its SSO, token and base URLs
        // and its login type makes the next test choose again.
        CXCloudSelectedInstance.getInstance().setSelectedInstanceSSOURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceTokenURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceBaseURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceLoginType(null);
    }

    private static boolean homeShown(Activity activity) {
        return activity.findViewById(com.selvimex.channelconnect.R.id.home_tiles) != null;
    }

    @Test
    public void anSsoOrganizationLogsInThroughTheKcmaToken_aRefusedTokenSaysSo() throws Exception {
        Activity activity = launch().get();
        // Organization 2 is the KCMA one, which the logo check confirms.
        chooseOrganization(activity, 2);
        ImageView logo = activity.findViewById(R.id.imageViewcclogo);
        assertEquals(R.drawable.kcma_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        logIn(activity, "tech1", "wrong");
        // A refused token is reported only as a toast, so the test waits on the latest toast text.
        assertTrue(waitFor(() -> "KCMA Loging Failed".equals(ShadowToast.getTextOfLatestToast())));

        logIn(activity, "tech1", "Tech1Pass!");
        assertTrue(waitFor(() -> homeShown(activity)));
        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
    }

    @Test
    public void withSingleSignOnTheLoginGoesThroughTheTickets_aBadPasswordStopsAtTheFirst() throws Exception {
        // Single sign-on is switched on only for organization 0, through its features list.
        addFeatureToTheOrganization("FEATURE_LOGIN_SSO");
        Activity activity = launch().get();
        chooseOrganization(activity, 0);
        logIn(activity, "tech2", "wrong");
        TextView error = activity.findViewById(R.id.txtendErrorMessage);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("Invalid user name or password", error.getText().toString());
        // A bad password stops at the first ticket request, so no service ticket is ever asked
        // for.
        assertTrue("no service ticket asked", server.lastHeaders("/cas/v1/serviceTicket").isEmpty());

        logIn(activity, "tech2", "Tech2Pass!");
        assertTrue(waitFor(() -> homeShown(activity)));
        // The session info names the signed-in user, which proves both ticket steps completed.
        assertEquals("tech2", CommonUtilities.getInstance().getUserSessionInfo(activity).getLoginId());
    }

    @Test
    public void theSamlWebViewsResponseSignsTheUserInAndHomeShows() throws Exception {
        addFeatureToTheOrganization("ENABLE_SAML_LOGIN");
        Activity activity = launch().get();
        chooseOrganization(activity, 0);
        // With the SAML feature on, this link starts the SAML web view for a result.
        activity.findViewById(R.id.tv_okta_saml).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SAMLWebview.class.getName(), request.intent.getComponent().getClassName());

        // The user signs in on the identity provider's page; the provider sends the browser back with its response.
        SAMLWebview webview = Robolectric.buildActivity(SAMLWebview.class, request.intent).setup().get();
        // Posts the credentials straight to the stub identity provider and does not follow
        // redirects, so that its Location header can be read.
        HttpURLConnection idp = (HttpURLConnection) new URL(server.url() + "/saml/idp/authenticate").openConnection();
        idp.setInstanceFollowRedirects(false);
        idp.setRequestMethod("POST");
        idp.setDoOutput(true);
        idp.getOutputStream().write("username=dealer1&password=Dealer1Pass!".getBytes("UTF-8"));
        WebView page = (WebView) ((ViewGroup) webview.findViewById(android.R.id.content)).getChildAt(0);
        // The Location is a path on the stub server; the test joins it to the server URL and
        // passes it to the web view's client as if the page had been sent there, and the client
        // finishes the web view.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.url() + idp.getHeaderField("Location"));
        assertTrue(webview.isFinishing());

        // Returns the web view's result to the launcher, which then completes the sign-in.
        shadowOf(activity).receiveResult(request.intent, shadowOf(webview).getResultCode(), shadowOf(webview).getResultIntent());
        assertTrue(waitFor(() -> homeShown(activity)));
        // The session cookie is stored after the SAML sign-in just as after a password login.
        assertTrue(activity.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "").contains("PLAY_SESSION="));
        assertEquals("dealer1", CommonUtilities.getInstance().getUserSessionInfo(activity).getLoginId());
    }

    @Test
    public void withDeviceSecurityTheSavedLoginOpensHomeAfterTheBiometricPromptOrTheScreenLock_aFailedPromptSaysSo() throws Exception {
        addFeatureToTheOrganization("ENABLE_DEVICE_SECURITY");
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(true);
        Activity first = launch().get();
        chooseOrganization(first, 0);
        logIn(first, "dealer1", "Dealer1Pass!");
        // After the first login the app shows an alert, which is accepted with its positive button
        // before home opens.
        shownMessage().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> homeShown(first)));

        Activity next = launch().get();
        // The next launch keeps the saved login behind the prompt: home does not show until the
        // prompt succeeds.
        assertFalse(homeShown(next));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(waitFor(() -> homeShown(next)));

        Activity again = launch().get();
        // A lockout error from the prompt shows the invalid-biometric alert and keeps home closed.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        assertEquals(again.getString(R.string.invalid_biometric_alert), shadowOf(shownMessage()).getMessage().toString());
        assertFalse(homeShown(again));

        // Without usable biometrics the device's screen lock confirms the user instead.
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(false);
        ShadowKeyguardManager screenLock = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
        screenLock.setIsKeyguardSecure(true);
        screenLock.setIsDeviceSecure(true);
        Activity locked = launch().get();
        ShadowActivity.IntentForResult confirm = shadowOf(locked).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.getAction());
        // RESULT_OK stands for the screen lock confirming the user, after which home opens.
        shadowOf(locked).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> homeShown(locked)));
    }

    /** The alert the app shows, not a progress dialog (waits for it). */
    private static AlertDialog shownMessage() {
        // ProgressDialog is a subclass of AlertDialog, so the instanceof check is what skips
        // progress notes.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The update dialog the app shows after the given one (waits for it). */
    private static Dialog updateDialogAfter(Dialog previous) {
        // Requires a dialog other than the one passed in, so that an earlier update dialog still
        // recorded as the latest is not returned again; the btnUpdateNow check picks out the
        // update dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdateNow) != null));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void belowTheMinimumVersionOnlyExitIsOffered_belowTheLatestUpdateLogsOutAndOpensTheStore() throws Exception {
        Activity first = launch().get();
        // One ordinary login first, so the later launches start with a saved session.
        logIn(first, "dealer1", "Dealer1Pass!");
        assertTrue(waitFor(() -> homeShown(first)));

        // With latest 3 and minimum 2 the test expects the installed build to be unsupported, so
        // the dialog is mandatory.
        publishRelease(3, 2);
        Activity unsupported = launch().get();
        Dialog mandatory = updateDialogAfter(null);
        assertEquals(View.GONE, mandatory.findViewById(R.id.btnRemindLater).getVisibility());
        assertEquals(View.VISIBLE, mandatory.findViewById(R.id.btnexit).getVisibility());
        // The mandatory dialog hides Remind Later, shows Exit and cannot be cancelled; Exit
        // finishes the activity.
        assertFalse(shadowOf(mandatory).isCancelable());
        mandatory.findViewById(R.id.btnexit).performClick();
        assertTrue(unsupported.isFinishing());

        // With the minimum lowered to 1 the installed build is only older than the latest release,
        // so the dialog is optional and hides Exit.
        publishRelease(3, 1);
        Activity older = launch().get();
        Dialog optional = updateDialogAfter(mandatory);
        assertEquals(View.GONE, optional.findViewById(R.id.btnexit).getVisibility());
        optional.findViewById(R.id.btnUpdateNow).performClick();
        Intent store = shadowOf(older).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update Now opens the store page through a market: URI with the app's package id.
        assertEquals("market://details?id=com.selvimex.diversitech", store.getDataString());
        // It also logs the user out and returns to the organization list.
        assertTrue(waitFor(() -> older.findViewById(R.id.organization_list) != null));
        assertFalse(CommonUtilities.getInstance().isLogeedin(older));
    }
}
