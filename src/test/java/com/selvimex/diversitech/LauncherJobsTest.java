/*
 * Each test starts the manifest's launcher activity through the Launcher helper against a stub
 * server shared by the class and drives the login screen: the back button, an organization chosen
 * from the link and kept across a second launch, the demo login, and the intents the account,
 * email and phone links start. A second launch() within a test sees what the first left behind in
 * CX_CLOUD_USER_PREF and in the CXCloudSelectedInstance and CXBranding singletons.
 */
package com.selvimex.diversitech;

import static com.selvimex.testsupport.Launcher.chooseOrganization;
import static com.selvimex.testsupport.Launcher.launch;
import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.testsupport.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the launcher of the manifest (the login screen and what a new user does there).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

    /**
     * As a class rule the stub server is set up once and serves every test of the class.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    @Test
    public void theAppOpensOnItsLoginScreen_backClosesIt() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof ChannelConnectActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_userName).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remember_pwd_checkbox).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_organization_hyperlink).getVisibility());
        // Back on the login screen finishes the activity rather than opening another screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrganizationIsChosenFromTheLoginLink_itsColoursStayOnTheNextStart() throws Exception {
        Activity activity = launch().get();
        chooseOrganization(activity, 0);
        assertNotNull(activity.findViewById(R.id.btn_login));

        // The second launch reads the configuration that the first launch saved in
        // CX_CLOUD_USER_PREF, and the test takes the visible txt_back as the sign that the saved
        // choice was applied.
        Activity next = launch().get();
        assertTrue(next.getSharedPreferences("CX_CLOUD_USER_PREF", 0).getString("CX_CLOUD_CONFIG_JSON", "").contains("Diversitech Field"));
        assertEquals(View.VISIBLE, next.findViewById(R.id.txt_back).getVisibility());
    }

    @Test
    public void theDemoOrganizationsLinkLogsInTheDemoUserAndSetsTheDemoFlag() throws Exception {
        Activity activity = launch().get();
        // Index 1 is the organization whose installation is DVT-DEMO, and choosing it also loads
        // its own nav bar colour into CXBranding.
        chooseOrganization(activity, 1);
        assertEquals("DVT-DEMO", CXCloudSelectedInstance.getInstance().getSelectedInstallationCode());
        assertEquals("#6A1B9A", CXBranding.getInstance().getBrandingObj().getNavBarColor());

        Activity demo = launch().get();
        // The demo link is checked on a fresh launch, after the demo organization was chosen,
        // because that is where the test expects it to be shown.
        View demoLink = demo.findViewById(R.id.tv_try_demo_org_link);
        assertEquals(View.VISIBLE, demoLink.getVisibility());
        demoLink.performClick();
        // The home tiles appearing is the sign that the demo login has finished, and only then is
        // IS_DEMO_USER read.
        waitFor(() -> demo.findViewById(com.selvimex.channelconnect.R.id.home_tiles) != null);
        assertEquals("true", CommonUtilities.getInstance().getPreference(demo, "IS_DEMO_USER"));
    }

    @Test
    public void theAccountEmailAndPhoneLinksOpenTheirTargets() throws Exception {
        Activity activity = launch().get();
        activity.findViewById(R.id.btn_create_acc).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // the one intent it started, in click order.
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.selvimex.androidutils.webview.WebViewActivity.class.getName(), account.getComponent().getClassName());
        assertTrue(account.getStringExtra("ACCESS_URL").endsWith("/register"));

        activity.findViewById(R.id.txt_linkemail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        activity.findViewById(R.id.txt_linkcontact).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the tel scheme is checked, not the number being dialled.
        assertEquals("tel", dial.getData().getScheme());
    }
}
