package com.selvimex.channelconnect;

import static com.selvimex.testsupport.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.androidutils.DeviceSecurityListener;
import com.selvimex.androidutils.DeviceSecurityUtils;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.asynctaskpost.GenerateSTAsyncTaskPost;
import com.selvimex.channelconnect.asynctaskpost.GenerateTGTAsyncTaskPost;
import com.selvimex.channelconnect.asynctaskpost.LoginWithSSOAsyncTaskPost;
import com.selvimex.channelconnect.asynctaskpost.RetrieveUserDetailsAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.cxcloudconfig.UpdateAppDetails;
import com.selvimex.elasticsearch.ElasticRespListener;
import com.selvimex.elasticsearch.ElasticSearchHandler;
import com.selvimex.kcma.KCMAAuthenAsyncPost;
import com.selvimex.kcma.KCMAAuthenListener;
import com.selvimex.kcma.KcmaAutheticationDomain;
import com.selvimex.kcma.MobileToCCLoginAysncTaskPost;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.samllogin.SAMLWebview;
import com.selvimex.samllogin.SamlLoginAsync;
import com.selvimex.samllogin.SamlLoginListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * The other login routes and the update check, through the app's tasks against the stand-in: KCMA token and
 * /msso/signin, CAS tickets and the SSO login, the SAML web view and sign-in, the device's
 * biometric prompt, and the release details the update check reads.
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

    @After
    public void forgetTheInstance() {
        CXCloudSelectedInstance.getInstance().setSelectedInstanceSSOURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceTokenURL(null);
        CXCloudSelectedInstance.getInstance().setSelectedInstanceBaseURL(null);
    }

    /** Collects a task's answer. */
    private static class Answer implements AsyncTaskListener {
        final AtomicReference<MizeResponse> result = new AtomicReference<>();
        boolean done;

        @Override
        public void OnTaskStarted() {
        }

        @Override
        public void OnTaskCompleted(MizeResponse response) {
            result.set(response);
            done = true;
        }

        @Override
        public void OnTaskInProgress(int percentage) {
        }

        MizeResponse await() throws InterruptedException {
            waitFor(() -> done);
            return result.get();
        }
    }

    private static Bundle bundle(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void kcmaTokenThenMssoSignInGivesTheSession_aRefusedTokenFails() throws Exception {
        CXCloudSelectedInstance.getInstance().setSelectedInstanceSSOURL(server.url());
        CXCloudSelectedInstance.getInstance().setSelectedInstanceTokenURL("/kcma/token");
        CXCloudSelectedInstance.getInstance().setSelectedInstanceBaseURL(server.url());
        final AtomicReference<String> token = new AtomicReference<>();
        KCMAAuthenListener listener = new KCMAAuthenListener() {
            public void OnTaskInProgress(int percentage) {
            }

            public void OnTaskStarted() {
            }

            public void OnTaskCompleted(String response) {
                token.set(response);
            }
        };
        new KCMAAuthenAsyncPost("tech1", "wrong", listener).execute();
        waitFor(() -> token.get() != null);
        assertEquals("FAILURE", new Gson().fromJson(token.get(), KcmaAutheticationDomain.class).getSTATUS());

        token.set(null);
        new KCMAAuthenAsyncPost("tech1", "Tech1Pass!", listener).execute();
        waitFor(() -> token.get() != null);
        KcmaAutheticationDomain kcma = new Gson().fromJson(token.get(), KcmaAutheticationDomain.class);
        assertEquals("SUCCESS", kcma.getSTATUS());

        Answer signIn = new Answer();
        new MobileToCCLoginAysncTaskPost("tech1", kcma.getToken(), signIn).execute();
        assertEquals("SUCCESS", signIn.await().getMeta().getStatus());
        Answer again = new Answer();
        new MobileToCCLoginAysncTaskPost("tech1", kcma.getToken(), again).execute();
        assertEquals("a token is accepted once", "FAILURE", again.await().getMeta().getStatus());
    }

    @Test
    public void casTicketsLeadToTheSsoSession_aBadPasswordStopsAtTheGrantingTicket() throws Exception {
        Answer refused = new Answer();
        new GenerateTGTAsyncTaskPost(activity, bundle("username", "tech1", "password", "wrong"), refused)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        MizeResponse noTicket = refused.await();
        assertNull(noTicket.getItems());
        assertEquals("Invalid user name or password", noTicket.getMeta().getAppMessages().get(0).getShortDesc());

        Answer tgt = new Answer();
        new GenerateTGTAsyncTaskPost(activity, bundle("username", "tech1", "password", "Tech1Pass!"), tgt)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        String grantingTicket = tgt.await().getItems().get(0).toString();
        Answer st = new Answer();
        new GenerateSTAsyncTaskPost(activity, bundle("service", "http://127.0.0.1:8089/sso/signin", "location", grantingTicket), st)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        String serviceTicket = st.await().getItems().get(0).toString();
        Answer sso = new Answer();
        new LoginWithSSOAsyncTaskPost(activity, bundle("ticket", serviceTicket), sso).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        assertEquals("tech1", ((Map<?, ?>) sso.await().getItems().get(0)).get("loginId"));
        assertTrue(activity.getSharedPreferences("USER_PREF", 0).getString("app_cookie", "").contains("PLAY_SESSION"));
    }

    @Test
    public void theSamlResponseFromTheWebViewGivesTheSessionCookieAndUserDetails() throws Exception {
        HttpURLConnection idp = (HttpURLConnection) new URL(server.url() + "/saml/idp/authenticate").openConnection();
        idp.setInstanceFollowRedirects(false);
        idp.setRequestMethod("POST");
        idp.setDoOutput(true);
        idp.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        idp.getOutputStream().write("username=dealer1&password=Dealer1Pass!".getBytes());
        String redirect = server.url() + idp.getHeaderField("Location");

        SAMLWebview webview = Robolectric.buildActivity(SAMLWebview.class,
                new Intent().putExtra("url", server.url() + "/saml/idp/login")).setup().get();
        java.lang.reflect.Method handle = SAMLWebview.class.getDeclaredMethod("handleRedirect", String.class);
        handle.setAccessible(true);
        assertTrue((Boolean) handle.invoke(webview, redirect));
        assertEquals(Activity.RESULT_OK, shadowOf(webview).getResultCode());
        Bundle response = shadowOf(webview).getResultIntent().getBundleExtra("response");

        final AtomicReference<String> cookie = new AtomicReference<>();
        new SamlLoginAsync(activity, server.url() + "/samlid_signin", response.getString("samlResponse"),
                response.getString("relayState"), new SamlLoginListener() {
            public void onSamlLoginSuccess(String value, String returnUrl) {
                cookie.set(value);
            }

            public void onSamlLoginFailure(String errorMsg) {
                cookie.set("failed: " + errorMsg);
            }
        }, bundle("deviceOS", "Android")).execute();
        waitFor(() -> cookie.get() != null);
        assertTrue(cookie.get(), cookie.get().startsWith("PLAY_SESSION="));
        activity.getSharedPreferences("USER_PREF", 0).edit().putString("app_cookie", "Cookie: " + cookie.get()).commit();

        Answer details = new Answer();
        new RetrieveUserDetailsAsyncTaskPost(activity, null, details).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        assertEquals("dealer1", ((Map<?, ?>) details.await().getItems().get(0)).get("loginId"));
    }

    @Test
    public void theBiometricPromptReportsSuccessAndErrors() {
        final AtomicReference<String> outcome = new AtomicReference<>();
        DeviceSecurityListener listener = new DeviceSecurityListener() {
            public void onAuthenticationSuccess(boolean isSuccess, int errorCode, CharSequence errString) {
                outcome.set(isSuccess + ":" + errorCode);
            }

            public void onBiometricError(int errorCode) {
                outcome.set("error:" + errorCode);
            }
        };
        BiometricManager manager = activity.getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(manager)).setCanAuthenticate(false);
        DeviceSecurityUtils.getInstance().checkBiometricExistence(activity, true, listener);
        assertFalse(outcome.get().startsWith("true"));
        assertTrue(outcome.get().startsWith("error:"));

        ((ShadowBiometricManager) Shadow.extract(manager)).setCanAuthenticate(true);
        DeviceSecurityUtils.getInstance().checkBiometricExistence(activity, true, listener);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true:0", outcome.get());

        DeviceSecurityUtils.getInstance().checkBiometricExistence(activity, true, listener);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false:7", outcome.get());
    }

    @Test
    public void theReleaseIndexGivesTheUpdateDetailsTheVersionChecksRead() throws Exception {
        server.store().replace("appUpdates", "appCode", "diversitech", new Gson().fromJson(
                "{\"appCode\":\"diversitech\",\"versionCode\":3,\"versionName\":\"3.0\",\"storeBuild\":true,"
                        + "\"minSupportedVersion\":{\"versionCode\":2}}", com.google.gson.JsonObject.class));
        final AtomicReference<String> answer = new AtomicReference<>();
        Map<String, String> query = new HashMap<>();
        query.put("appCode", "diversitech");
        ElasticSearchHandler.getInstance().getData(activity, activity.getFullURL(), "search", false, -1,
                "elastic_app", "elastic_app_pw", query, new ElasticRespListener() {
                    public void OnTaskStarted() {
                    }

                    public void OnTaskInProgress(int TaskProgress) {
                    }

                    public void OnTaskCompleted(String response) {
                        answer.set(response);
                    }
                });
        waitFor(() -> answer.get() != null);
        JSONObject source = new JSONObject(answer.get()).getJSONObject("hits").getJSONArray("hits").getJSONObject(0).getJSONObject("_source");
        UpdateAppDetails details = new Gson().fromJson(source.toString(), UpdateAppDetails.class);
        assertNotNull(details);
        assertFalse("installed 1 is below the minimum 2", activity.isAppSupportMinVersion(details));
        assertTrue(activity.isUpdateAvailable(details));
    }
}
