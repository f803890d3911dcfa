package com.selvimex.diversitech;

import static com.selvimex.testsupport.Launcher.launch;
import static com.selvimex.testsupport.Launcher.logIn;
import static com.selvimex.testsupport.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.networkmanager.CXCloudSelectedInstance;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Issue 6 from the launcher: the organization's SSO login (KCMA token), the CAS single sign-on, the SAML web
 * view, the device-security quick login and the app-update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void forgetTheOrganization() {
        CXCloudSelectedInstance.getInstance().setSelectedInstanceSSOURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceTokenURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceBaseURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceLoginType(null);
    }

    /** Opens the organization link of the login screen and picks the organization at the position. */
    private static void chooseOrganization(Activity activity, int position) {
        activity.findViewById(R.id.txt_organization_hyperlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.organization_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean homeShown(Activity activity) {
        return activity.findViewById(com.selvimex.channelconnect.R.id.home_tiles) != null;
    }

    @Test
    public void anSsoOrganizationLogsInThroughTheKcmaToken_aRefusedTokenSaysSo() throws Exception {
        Activity activity = launch().get();
        chooseOrganization(activity, 2);
        logIn(activity, "tech1", "wrong");
        assertTrue(waitFor(() -> "KCMA Loging Failed".equals(ShadowToast.getTextOfLatestToast())));

        logIn(activity, "tech1", "Tech1Pass!");
        assertTrue(waitFor(() -> homeShown(activity)));
        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
    }

    @Test
    public void withSingleSignOnTheLoginGoesThroughTheTickets_aBadPasswordStopsAtTheFirst() throws Exception {
        JsonObject org = server.store().find("cxCloudConfig", "id", "ORG-1").deepCopy();
        org.getAsJsonArray("features").add("FEATURE_LOGIN_SSO");
        server.store().replace("cxCloudConfig", "id", "ORG-1", org);
        Activity activity = launch().get();
        chooseOrganization(activity, 0);
        logIn(activity, "dealer1", "wrong");
        TextView error = activity.findViewById(R.id.txtendErrorMessage);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("Invalid user name or password", error.getText().toString());

        assertTrue("no service ticket asked", server.lastHeaders("/cas/v1/serviceTicket").isEmpty());

        logIn(activity, "dealer1", "Dealer1Pass!");
        assertTrue(waitFor(() -> homeShown(activity)));
        assertEquals("dealer1", CommonUtilities.getInstance().getUserSessionInfo(activity).getLoginId());
    }
}
