package com.selvimex.common;

import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import models.UserSessionInfo;
import stubserver.StubServer;

/** Issue 17: notification preferences against the stand-in, after a login and the catalog cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyNotificationActivityTest {

    private StubServer server;
    private Application app;

    /** What the login and the app-data download leave behind: the session and the cached catalogs. */
    @Before
    public void signInAndCacheCatalogs() {
        server = StubServer.start(8089);
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        MizeResponse login = post("/signin", "{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        Gson gson = new Gson();
        JsonObject user = gson.toJsonTree(login.getItems().get(0)).getAsJsonObject();
        JsonObject session = new JsonObject();
        for (String key : new String[] {"id", "loginId", "name", "email", "privileges"}) {
            session.add(key, user.get(key));
        }
        CommonUtilities.getInstance().saveUserInfo(app, gson.fromJson(session, UserSessionInfo.class));
        AccessControlManager.getInstance().saveRolePreference(app, "ROLESET",
                new java.util.HashSet<String>(CommonUtilities.getInstance().accessablePrivilegesList));
        app.getSharedPreferences("USER_PREF", 0).edit().putString("LANG_CODE", "en").putString("COUNTRY_CODE", "US")
                .putString("TENANT_ID", "T-100").commit();
        MizeResponse catalogs = post("/catalog/cache/refresh", "{\"catalogNames\":[{\"catalogName\":\"SubscriptionFrequency\"}]}");
        LocalizationHelper.getInstance().initDataSource(app);
        DataSource dataSource = LocalizationHelper.getInstance().datasource;
        dataSource.setLocaleCatalogs(gson.fromJson(gson.toJson(catalogs.getItems()), CatalogItem[].class), app);
    }

    @After
    public void signOut() {
        server.stop();
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
        LocalizationHelper.getInstance().datasource = null;
    }

    private static MizeResponse post(String url, String body) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL(url);
        request.setRequestType("POST");
        request.setContent(body);
        return new JSONParser<Object>().covertJsonToDomain(NetworkFactory.getNetworkManager().processRequest(request).getData());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Opens the screen with the intent and waits for its fragment and the brand list. */
    private MyNotificationActivity open(Intent intent) throws InterruptedException {
        final MyNotificationActivity activity = Robolectric.buildActivity(MyNotificationActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.recyclerlistView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerlistView)).getAdapter() != null);
        return activity;
    }

    /** Opens the screen from its home entry. */
    private MyNotificationActivity open() throws InterruptedException {
        ChannelConnectActivity main = Robolectric.buildActivity(ChannelConnectActivity.class).setup().get();
        for (HomeFragment.SmartBlock tile : HomeFragment.getAllowedSmartBlocks(main)) {
            if (tile.intentKey.equals("ACTIVITY_MY_NOTIFICATIONS")) {
                tile.open(main);
            }
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyNotificationActivity.class.getName(),
                opened.resolveActivity(app.getPackageManager()).getClassName());
        return open(opened);
    }

    /** The brand rows, laid out after the list is expanded with its +/− control. */
    private static RecyclerView brands(MyNotificationActivity activity) {
        activity.findViewById(R.id.expand_action).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerlistView);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View brand(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox check(View row) {
        return row.findViewById(R.id.newsletter_checkbox);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.newsletter_name)).getText().toString();
    }

    /** Presses the dialog's button and returns the screen's restart intent, if it restarted. */
    private static String dismissDialog(MyNotificationActivity activity) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private JsonObject storedSettings() {
        return server.store().find("subscriptions", "userId", "1001");
    }

    private static JsonArray storedCategories(JsonObject settings) {
        return settings.getAsJsonArray("subscriptions").get(0).getAsJsonObject()
                .getAsJsonObject("contextDefinition").getAsJsonArray("contextFields");
    }

    @Test
    public void aNewUserSavesChannelsFrequencyAndABrandAndSeesThemOnReopening() throws Exception {
        MyNotificationActivity activity = open();
        CheckBox email = activity.findViewById(R.id.chckbox_email);
        CheckBox push = activity.findViewById(R.id.chckbox_push);
        assertFalse(email.isChecked());
        RecyclerView list = brands(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Brand A Condenser Pads", name(brand(list, 0)));
        assertFalse(check(brand(list, 0)).isChecked());

        check(brand(list, 0)).performClick();
        email.performClick();
        push.performClick();
        Spinner frequency = activity.findViewById(R.id.spinner_frequency);
        assertEquals(4, frequency.getAdapter().getCount());
        frequency.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Saved successfully", dismissDialog(activity));

        JsonObject saved = storedSettings();
        assertEquals("E-mail,Push", saved.getAsJsonObject("notificationPreference").get("notificationType").getAsString());
        assertEquals("Weekly", saved.getAsJsonObject("notificationPreference").get("frequency").getAsString());
        assertEquals("BRAND_A", storedCategories(saved).get(0).getAsJsonObject().get("value").getAsString());

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        MyNotificationActivity reopened = open(restart);
        assertTrue(((CheckBox) reopened.findViewById(R.id.chckbox_email)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.chckbox_push)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.chckbox_alert)).isChecked());
        assertEquals("Weekly", ((Spinner) reopened.findViewById(R.id.spinner_frequency)).getSelectedItem());
        RecyclerView reopenedList = brands(reopened);
        assertTrue(check(brand(reopenedList, 0)).isChecked());
        assertFalse(check(brand(reopenedList, 1)).isChecked());
    }

    @Test
    public void optInAllSubscribesEveryBrandAndOptOutAllClearsThem() throws Exception {
        MyNotificationActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.chckbox_alert)).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_frequency)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_optinAll);
        assertEquals("Saved successfully", dismissDialog(activity));
        JsonArray categories = storedCategories(storedSettings());
        assertEquals(2, categories.size());
        assertEquals("BRAND_B", categories.get(1).getAsJsonObject().get("value").getAsString());

        MyNotificationActivity reopened = open(shadowOf(activity).getNextStartedActivity());
        assertTrue(((CheckBox) reopened.findViewById(R.id.select_allcheckbox)).isChecked());
        shadowOf(reopened).clickMenuItem(R.id.menu_optoutAll);
        assertEquals("Opt-Out successfully", dismissDialog(reopened));
        assertTrue(reopened.isFinishing());
        assertEquals(0, storedCategories(storedSettings()).size());
    }

    @Test
    public void aRefusedSaveShowsItsMessageAndComesBackWithTheUnsavedBrands() throws Exception {
        MyNotificationActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.chckbox_email)).performClick();
        RecyclerView list = brands(activity);
        check(brand(list, 1)).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Frequency is required\n", dismissDialog(activity));
        assertEquals(null, storedSettings());

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("Frequency is required", restart.getStringExtra("frequency"));
        MyNotificationActivity reopened = open(restart);
        RecyclerView reopenedList = brands(reopened);
        assertFalse(check(brand(reopenedList, 0)).isChecked());
        assertTrue(check(brand(reopenedList, 1)).isChecked());
    }
}
