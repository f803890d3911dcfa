package com.selvimex.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

import models.UserSessionInfo;

/**
 * Test support: signs a user in at the stand-in server and keeps the session as the login does,
 * and waits for background work to reach the main thread.
 */
public final class SignedInUser {
    private SignedInUser() {
    }

    public static void signIn(Context context, String loginId, String password) {
        forgetFileProviderRoots();
        NetworkFactory.init(context);
        MZNetworkRequest request = new MZNetworkRequest();
        request.setServiceURL("/signin");
        request.setRequestType("POST");
        request.setContent("{\"loginId\":\"" + loginId + "\",\"password\":\"" + password + "\"}");
        MizeResponse reply = new JSONParser<Object>().covertJsonToDomain(
                NetworkFactory.getNetworkManager().processRequest(request).getData());
        Gson gson = new Gson();
        JsonObject record = gson.toJsonTree(reply.getItems().get(0)).getAsJsonObject();
        JsonObject session = new JsonObject();
        for (String field : new String[]{"loginId", "name", "email", "roles", "features", "privileges", "tenant"}) {
            if (record.has(field)) {
                session.add(field, record.get(field));
            }
        }
        UserSessionInfo user = gson.fromJson(session, UserSessionInfo.class);
        CommonUtilities.getInstance().saveUserInfo(context, user);
        AccessControlManager.getInstance().saveRolePreference(context, "ROLESET",
                new HashSet<String>(CommonUtilities.getInstance().accessablePrivilegesList));
        CommonUtilities.getInstance().savePreference(context, "LOGGEDIN", true);
    }

    /**
     * FileProvider keeps the roots it read in a static cache, while each test has its own files
     * folder: the cache is emptied so that the roots are read for this test's app.
     */
    static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
