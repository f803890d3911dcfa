package com.selvimex.channelconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.diversitech.fragment.OrganizationFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.logintask.LoginTask;
import com.selvimex.logintask.LoginTaskListener;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import models.UserSessionInfo;
import stubserver.StubServer;

/**
 * The shell's screens in its host activity against the stand-in: organization choice, sign-in to the home tiles
 * and drawers, logout, and the MFA one-time password.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellHostTest {

    private static StubServer server;
    private ChannelConnectActivity activity;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(ChannelConnectActivity.class).setup().get();
        NetworkFactory.init(activity);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs in through the login task and keeps the session as the login screen's downloadAppData does. */
    private UserSessionInfo signIn(String loginId, String password) throws Exception {
        final AtomicReference<MizeResponse> answer = new AtomicReference<>();
        Bundle credentials = new Bundle();
        credentials.putString("loginId", loginId);
        credentials.putString("password", password);
        credentials.putString("deviceUID", CommonUtilities.getDeviceUID(activity));
        new LoginTask(new LoginTaskListener() {
            @Override
            public void onDoSignInTask(MizeResponse signInResponse) {
                answer.set(signInResponse);
            }
        }).onDoLogin(activity, credentials);
        waitFor(() -> answer.get() != null);
        if (!"SUCCESS".equals(answer.get().getMeta().getStatus())) {
            assertEquals("Invalid user name or password", answer.get().getMeta().getAppMessages().get(0).getShortDesc());
            return null;
        }
        Gson gson = new Gson();
        UserSessionInfo user = gson.fromJson(gson.toJson(answer.get().getItems().get(0)), UserSessionInfo.class);
        CommonUtilities.getInstance().saveUserInfo(activity, user);
        AccessControlManager.getInstance().saveRolePreference(activity, "ROLESET",
                new HashSet<>(CommonUtilities.getInstance().accessablePrivilegesList));
        return user;
    }

    @Test
    public void choosingAnOrganizationStoresItsConfigInstanceAndBranding() throws Exception {
        activity.moveToFragment(new OrganizationFragment());
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.organization_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Demo Organization", list.getAdapter().getItem(1));

        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences pref = activity.getSharedPreferences("CX_CLOUD_USER_PREF", 0);
        assertTrue(pref.getString("CX_CLOUD_CONFIG_JSON", "").contains("Demo Organization"));
        assertTrue(pref.getString("CX_CLOUD_SELECTED_INSTANCE_JSON", "").contains("DVT-DEMO"));
        assertEquals("DVT-DEMO", CXCloudSelectedInstance.getInstance().getSelectedInstallationCode());
        assertEquals("#6A1B9A", CXBranding.getInstance().getBrandingObj().getNavBarColor());
        assertTrue(CXBranding.getInstance().getCxCloudConfigSource().isDemo());
        assertTrue(AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_SHOW_ORGANIZATION_SCREEN"));
    }

    @Test
    public void aSignedInUserSeesTheirTilesAndDrawers_logoutEndsTheSession() throws Exception {
        assertNull(signIn("tech1", "wrong"));
        UserSessionInfo user = signIn("tech1", "Tech1Pass!");
        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
        String cookie = activity.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "");
        String token = cookie.substring(cookie.indexOf("PLAY_SESSION=") + 13).split(";")[0];

        activity.moveToFragment(activity.getHomeFragment());
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> tiles = activity.findViewById(R.id.home_tiles);
        assertEquals(8, tiles.getAdapter().getCount());
        assertEquals("Knowledge Center", tiles.getAdapter().getItem(0));
        assertEquals(8, NavigationMenuHelper.getInstance().leftNavView.getAdapter().getCount());
        assertEquals(user.getName(), ((TextView) activity.findViewById(R.id.txt_profile_name)).getText().toString());

        activity.findViewById(R.id.btn_logout).performClick();
        waitFor(() -> !CommonUtilities.getInstance().isLogeedin(activity));
        assertNull(server.store().session(token));
        assertNull(CommonUtilities.getInstance().getUserSessionInfo(activity));
        assertTrue(CommonUtilities.getInstance().getDevicePreferenceFlag(activity, "isFromLogout"));
    }

    @Test
    public void theOneTimePasswordIssuedIsAcceptedOnce_aWrongOneIsRefused() throws Exception {
        UserSessionInfo user = signIn("mfa1", "Mfa1Pass!");
        final AtomicReference<MizeResponse> answer = new AtomicReference<>();
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                answer.set(result);
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        };
        Utils.getInstance().generateMFAOTP(activity, user.getEmail(), "Email", user, listener);
        waitFor(() -> answer.get() != null);
        assertEquals(user.getEmail(), ((Map<?, ?>) answer.get().getItems().get(0)).get("email"));
        String otp = server.store().findAll("sentMails", "to", user.getEmail()).get(0).get("otp").getAsString();

        answer.set(null);
        Utils.getInstance().verifyMFAOTP(activity, user.getEmail(), "Email", "000000".equals(otp) ? "111111" : "000000", user, listener);
        waitFor(() -> answer.get() != null);
        assertEquals("FAILURE", answer.get().getMeta().getStatus());

        answer.set(null);
        Utils.getInstance().verifyMFAOTP(activity, user.getEmail(), "Email", otp, user, listener);
        waitFor(() -> answer.get() != null);
        assertEquals("SUCCESS", answer.get().getMeta().getStatus());
    }
}
