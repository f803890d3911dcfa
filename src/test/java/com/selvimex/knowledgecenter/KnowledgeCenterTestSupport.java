package com.selvimex.knowledgecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;

import java.util.function.BooleanSupplier;

import models.UserSessionInfo;

/**
 * Shared steps of the knowledge center tests: signing in as the technician the way the login
 * screen does (the session's cookie, user and LOGGEDIN flag), and waiting for background calls.
 */
final class KnowledgeCenterTestSupport {

    private KnowledgeCenterTestSupport() {
    }

    static void signIn(Application app) {
        NetworkFactory.init(app);
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"tech1\",\"password\":\"Tech1Pass!\"}");
        MizeResponse<?> login = new JSONParser<Object>().covertJsonToDomain(
                NetworkFactory.getNetworkManager().processRequest(request).getData());
        assertEquals("SUCCESS", login.getMeta().getStatus());
        Gson gson = new Gson();
        UserSessionInfo user = gson.fromJson(gson.toJson(login.getItems().get(0)), UserSessionInfo.class);
        CommonUtilities.getInstance().saveUserInfo(app, user);
        CommonUtilities.getInstance().savePreference(app, "LOGGEDIN", true);
    }

    /** Runs the main looper until the condition holds (background calls post their results). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting");
    }
}
