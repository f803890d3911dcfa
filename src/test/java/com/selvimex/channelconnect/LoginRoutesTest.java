package com.selvimex.channelconnect;

import static com.selvimex.channelconnect.ShellHostTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selvimex.channelconnect.activity.ChangePasswordActivity;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The password change of an expired password, through the app's screen against the stand-in. (The other login
 * routes and the update check are tested from the launcher in diversitech.SsoLoginJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRoutesTest {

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

    @Test
    public void anExpiredPasswordIsChangedOnTheChangePasswordScreen() throws Exception {
        MZNetworkRequest signIn = new MZNetworkRequest();
        signIn.setServiceURL("/signin");
        signIn.setRequestType("POST");
        signIn.setContent("{\"loginId\":\"expired1\",\"password\":\"Expired1Pass!\"}");
        NetworkFactory.getNetworkManager().processRequest(signIn);
        MZNetworkRequest policy = new MZNetworkRequest();
        policy.setServiceURL("/user/passwordPolicy/verify");
        policy.setRequestType("GET");
        assertTrue(NetworkFactory.getNetworkManager().processRequest(policy).getData().contains("\"passwordExpired\":\"Y\""));

        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("profile_key", "Change Password")).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.et_old_password)).setText("Expired1Pass!");
        ((android.widget.EditText) screen.findViewById(R.id.et_new_password)).setText("Renewed1Pass!");
        ((android.widget.EditText) screen.findViewById(R.id.et_confirm_password)).setText("Renewed1Pass!");
        screen.findViewById(R.id.btn_change_password).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Renewed1Pass!", server.store().find("users", "loginId", "expired1").get("password").getAsString());
        assertEquals("N", server.store().find("users", "loginId", "expired1").get("passwordExpired").getAsString());
    }
}
