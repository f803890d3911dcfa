package com.selvimex.networkmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.ResultCountAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.syncengine.ServiceHandler;
import com.selvimex.testsupport.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkLayerTest {

    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void initNetwork() {
        app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
    }

    @After
    public void signOut() {
        app.getSharedPreferences("USER_PREF", 0).edit().clear().commit();
    }

    private MZNetworkResponse signIn(String loginId, String password) {
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"" + loginId + "\",\"password\":\"" + password + "\"}");
        return NetworkFactory.getNetworkManager().processRequest(request);
    }

    private static MizeResponse parse(String json) {
        return new JSONParser<Object>().covertJsonToDomain(json);
    }

    @Test
    public void getAndPostReachTheServerWithSessionDeviceAndCsrfHeaders() {
        MizeResponse login = parse(signIn("tech1", "Tech1Pass!").getData());
        assertEquals("SUCCESS", login.getMeta().getStatus());
        assertTrue(app.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "").contains("PLAY_SESSION="));

        MZNetworkRequest get = new MZNetworkRequest();
        get.setServiceURL("/sessionTime");
        get.setRequestType("GET");
        get.setContentType("application/json");
        MizeResponse session = parse(NetworkFactory.getNetworkManager().processRequest(get).getData());
        assertEquals("SUCCESS", session.getMeta().getStatus());
        Map<?, ?> remaining = (Map<?, ?>) session.getItems().get(0);
        assertTrue(((Number) remaining.get("sessionTimeoutInSeconds")).longValue() > 0);

        Map<String, String> headers = server.lastHeaders("/sessionTime");
        String deviceUid = app.getSharedPreferences("DEVICE_UID_PREF", 0).getString("DEVICE_UUID", null);
        assertNotNull(deviceUid);
        assertEquals(deviceUid, headers.get("X-deviceUID"));
        assertTrue(headers.get("cookie").startsWith("PLAY_SESSION="));
        assertNotNull(headers.get("x-csrf-token"));
        assertEquals(deviceUid, server.lastHeaders("/signin").get("X-deviceUID"));
    }

    @Test
    public void aWrongPasswordStoresNoCookie() {
        MizeResponse login = parse(signIn("tech1", "wrong").getData());
        assertEquals("FAILURE", login.getMeta().getStatus());
        assertEquals("", app.getSharedPreferences("USER_PREF", 0).getString("app_cookie", ""));
    }

    @Test
    public void aFileUploadsAndDownloadsByteForByte() {
        signIn("tech1", "Tech1Pass!");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        MZNetworkRequest upload = new MZNetworkRequest();
        upload.setServiceURL("/attachment/file");
        upload.setRequestType("POST");
        upload.setContentType("multipart/form-data");
        upload.setFileName("photo.jpg");
        upload.setBytes(bytes);
        MizeResponse uploaded = parse(NetworkFactory.getNetworkManager().processRequest(upload).getData());
        assertEquals("SUCCESS", uploaded.getMeta().getStatus());
        String generated = (String) ((Map<?, ?>) uploaded.getItems().get(0)).get("generatedFileName");

        MZNetworkRequest download = new MZNetworkRequest();
        download.setServiceURL("/attachment/file");
        download.setRequestType("GET");
        download.setContentType("download");
        Map<String, String> query = new java.util.HashMap<>();
        query.put("generatedFileName", generated);
        download.setQueryParameters(query);
        MZNetworkResponse downloaded = NetworkFactory.getNetworkManager().processRequest(download);
        assertTrue(downloaded.isNetworkCallSuccess());
        assertArrayEquals(bytes, downloaded.getStream());
    }

    @Test
    public void a403BecomesTheSessionExpiredResponse() {
        MZNetworkRequest get = new MZNetworkRequest();
        get.setServiceURL("/sessionTime");
        get.setRequestType("GET");
        get.setContentType("application/json");
        MizeResponse expired = parse(NetworkFactory.getNetworkManager().processRequest(get).getData());
        assertEquals("FAILURE", expired.getMeta().getStatus());
        assertEquals("403", expired.getMeta().getStatusCode());
        assertEquals("SESSION_EXPIRED", expired.getMeta().getAppMessages().get(0).getCode());
    }

    /** Records what a background call hands back. */
    private static class Recorder implements AsyncTaskListener {
        final List<MizeResponse> completed = new ArrayList<>();
        boolean started;

        @Override
        public void OnTaskStarted() {
            started = true;
        }

        @Override
        public void OnTaskCompleted(MizeResponse result) {
            completed.add(result);
        }

        @Override
        public void OnTaskInProgress(int percentage) {
        }
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBackgroundCallShowsProgressThenHandsTheReplyToItsListener() throws Exception {
        signIn("tech1", "Tech1Pass!");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/sessionTime");
        bundle.putString("REQUEST_TYPE", "GET");
        Recorder recorder = new Recorder();
        GenericAsyncTask task = new GenericAsyncTask(activity, bundle, recorder, false);
        task.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        assertTrue(recorder.started);

        finish(task);
        assertFalse(progress.isShowing());
        assertEquals(1, recorder.completed.size());
        assertEquals("SUCCESS", recorder.completed.get(0).getMeta().getStatus());
    }

    @Test
    public void withNoNetworkTheCallShowsTheOfflineMessageAndIsNotMade() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/renewSession");
        Recorder recorder = new Recorder();
        GenericAsyncTask task = new GenericAsyncTask(activity, bundle, recorder, false);
        task.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.started);
        assertTrue(recorder.completed.isEmpty());
        assertTrue(server.lastHeaders("/renewSession").isEmpty());
    }

    @Test
    public void aBlockedDeviceShowsTheAlertInsteadOfCallingTheListener() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/signin");
        bundle.putString("postString", "{\"loginId\":\"blocked1\",\"password\":\"Blocked1Pass!\"}");
        Recorder recorder = new Recorder();
        GenericPostDataAsyncTaskPost task = new GenericPostDataAsyncTaskPost(activity, bundle, recorder, true);
        task.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        finish(task);
        assertTrue(recorder.completed.isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theServiceHandlerReturnsTheReplyAndFailureForANonSuccessStatus() {
        ServiceHandler handler = new ServiceHandler();
        assertEquals("FAILURE", handler.processServiceRequest("/sessionTime", "GET", null, "").getMeta().getStatus());
        signIn("tech1", "Tech1Pass!");
        MizeResponse session = handler.processServiceRequest("/sessionTime", "GET", null, "");
        assertEquals("SUCCESS", session.getMeta().getStatus());
        assertEquals(1, session.getItems().size());
    }

    @Test
    public void theResultCountTaskPutsTheServersCountIntoItsRow() throws Exception {
        signIn("tech1", "Tech1Pass!");
        ProgressBar progressBar = new ProgressBar(app);
        TextView countView = new TextView(app);
        String search = "{\"entityName\":\"Related_RecentKC\",\"pageIndex\":0,\"pageSize\":10,"
                + "\"attributes\":[{\"name\":\"categoryCodes\",\"value\":\"PADS\",\"condition\":\"EQ\"}]}";
        Bundle bundle = new Bundle();
        bundle.putInt("pageSize", 10);
        ResultCountAsyncTaskPost task = new ResultCountAsyncTaskPost(app, search, progressBar, countView, bundle);
        task.execute();
        finish(task);
        assertEquals("2", countView.getText().toString());
    }
}
