package com.selvimex.diversitech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.networkmanager.NetworkFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Issues 4 and 5 from the launcher of the manifest (the login screen and what a new user does there). The
 * launcher, diversitech.CxCloudActivity, is still on the exclude list (it waits for other areas' classes), so
 * this class is not part of the normal run; run it by name once the launcher is in the build:
 * {@code mvn -q -B test -Dtest=LauncherJobs}.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobs {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER intent. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(name), launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup();
        NetworkFactory.init(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void logIn(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(com.selvimex.channelconnect.R.id.et_userName)).setText(user);
        ((EditText) activity.findViewById(com.selvimex.channelconnect.R.id.et_reg_mail_id)).setText(password);
        activity.findViewById(com.selvimex.channelconnect.R.id.btn_login).performClick();
    }

    @Test
    public void theAppOpensOnItsLoginScreen_backClosesIt() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof ChannelConnectActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_userName).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remember_pwd_checkbox).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_organization_hyperlink).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrganizationIsChosenFromTheLoginLink_itsColoursStayOnTheNextStart() throws Exception {
        Activity activity = launch().get();
        activity.findViewById(R.id.txt_organization_hyperlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.organization_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.btn_login));

        Activity next = launch().get();
        assertTrue(next.getSharedPreferences("CX_CLOUD_USER_PREF", 0).getString("CX_CLOUD_CONFIG_JSON", "").contains("Diversitech Field"));
        assertEquals(View.VISIBLE, next.findViewById(R.id.txt_back).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage_theRightOneOpensTheUsersHome() throws Exception {
        Activity activity = launch().get();
        logIn(activity, "dealer1", "wrong");
        TextView error = activity.findViewById(R.id.txtendErrorMessage);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid user name or password", error.getText().toString());

        logIn(activity, "dealer1", "Dealer1Pass!");
        waitFor(() -> activity.findViewById(com.selvimex.channelconnect.R.id.home_tiles) != null);
        AdapterView<?> tiles = activity.findViewById(com.selvimex.channelconnect.R.id.home_tiles);
        assertEquals(3, tiles.getAdapter().getCount());
        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
    }
}
