package com.selvimex.androidutils.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.channelconnect.common.AppDataHolder;
import com.selvimex.testsupport.StubServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The local store of labels, messages and catalogs, filled from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private AppCompatActivity activity;

    /** Signs in and keeps the user's locale and tenant as login does. */
    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        NetworkFactory.getNetworkManager().processRequest(request);
        app.getSharedPreferences("USER_PREF", 0).edit().putString("LANG_CODE", "en").putString("COUNTRY_CODE", "US")
                .putString("TENANT_ID", "100").putBoolean("LOGGEDIN", true).commit();
        LocalizationHelper.getInstance().initDataSource(app);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private MizeResponse call(AsyncTask<Void, Integer, MizeResponse> task, final MizeResponse[] reply) throws Exception {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    private static AsyncTaskListener into(final MizeResponse[] reply) {
        return new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                reply[0] = result;
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        };
    }

    /** Downloads the app data as the app does after login, and waits until all of it is in. */
    private void loadTexts() throws Exception {
        final int[] waiting = {-1};
        AppDataHolder.downloadCompleteAppCache(activity, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                waiting[0] = resultData.getInt("waitingIntentCount");
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (waiting[0] != 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, waiting[0]);
    }

    @Test
    public void theUsersLabelsAndMessagesAreStoredAndAChangedLabelShowsAfterTheNextLoad() throws Exception {
        loadTexts();
        LocalizationHelper helper = LocalizationHelper.getInstance();
        assertEquals("Serial Number", helper.getLocaleString("LABEL_SERIAL_NUMBER", "Serial #"));
        assertEquals("Please check your network connection.", helper.getLocaleMessage("MSG_NO_NETWORK", ""));
        assertEquals("Unknown", helper.getLocaleString("LABEL_NOT_SERVED", "Unknown"));
        assertEquals(3, helper.datasource.getLocaleLabels((Context) activity).size());

        JsonObject changed = server.store().find("applicationLabels", "code", "LABEL_SERIAL_NUMBER");
        changed.addProperty("name", "Serial No.");
        server.store().replace("applicationLabels", "code", "LABEL_SERIAL_NUMBER", changed);
        loadTexts();
        assertEquals("Serial No.", helper.getLocaleString("LABEL_SERIAL_NUMBER", "Serial #"));
        assertEquals(3, helper.datasource.getLocaleLabels((Context) activity).size());
    }

    @Test
    public void aCatalogIsCachedAndReadBackForDropdowns() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/catalog/cache/refresh");
        bundle.putString("postString", "{\"catalogNames\":[{\"catalogName\":\"SubscriptionFrequency\"}]}");
        MizeResponse[] reply = new MizeResponse[1];
        MizeResponse response = call(new GenericPostDataAsyncTaskPost(activity, bundle, into(reply), true), reply);
        CatalogItem[] catalogs = new Gson().fromJson(new Gson().toJson(response.getItems()), CatalogItem[].class);

        DataSource datasource = LocalizationHelper.getInstance().datasource;
        datasource.setLocaleCatalogs(catalogs, (Context) activity);
        // storing catalogs closes the store; its callers open it again
        datasource.open();
        datasource.setLocaleCatalogs(catalogs, (Context) activity);
        datasource.open();

        List<CatalogItem> cached = datasource.getCatalogs(activity, "SubscriptionFrequency");
        assertEquals(1, cached.size());
        assertEquals("WEEKLY", cached.get(0).getDefaultItemCode());
        assertEquals(3, cached.get(0).getCatalogEntryCaches().size());
        assertEquals("Monthly", cached.get(0).getCatalogEntryCaches().get(2).getEntryName());
        assertTrue(datasource.getCatalogs(activity, "VocProduct").isEmpty());
    }
}
