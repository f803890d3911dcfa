// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Sign-in and session time: POST /signin, GET /sessionTime, GET /renewSession.
 * Users come from data/users.json; the session length from data/appProperties.json.
 */
public final class SessionRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/signin", false, request -> signIn(store, request));
        server.route("GET", "/sessionTime", true, request -> sessionTime(request.session));
        server.route("GET", "/renewSession", true, request -> {
            store.renew(request.session);
            return StubResponse.ok(Envelope.success());
        });
    }

    /**
     * Body {loginId, password, deviceUID, deviceOS, deviceName}. SUCCESS: items[0] = the user
     * without the password, and Set-Cookie PLAY_SESSION. Wrong password or unknown user: FAILURE
     * INVALID_LOGIN. A blocked user or device: 403 DEVICE_BLOCKED.
     */
    static StubResponse signIn(Store store, StubRequest request) {
        String loginId = request.param("loginId");
        String password = request.param("password");
        JsonObject user = loginId == null || loginId.isEmpty() ? null : store.find("users", "loginId", loginId);
        if (user == null || password == null || !user.has("password")
                || !password.equals(user.get("password").getAsString())) {
            return StubResponse.json(401, Envelope.failure("401", "INVALID_LOGIN", "Invalid user name or password"));
        }
        String deviceUID = request.param("deviceUID");
        if (StubServer.isBlocked(user) || store.isDeviceBlocked(deviceUID)
                || store.isDeviceBlocked(request.header("X-deviceUID"))) {
            return StubServer.deviceBlocked();
        }
        Store.Session session = store.createSession(user.get("loginId").getAsString());
        user.remove("password");
        return StubResponse.ok(Envelope.success(user))
                .header("Set-Cookie", StubServer.SESSION_COOKIE + "=" + session.token + "; Path=/");
    }

    /** items[0] = {sessionTimeoutInSeconds, sessionTimeoutInMillis}: the time left. */
    static StubResponse sessionTime(Store.Session session) {
        long remaining = session.remainingSeconds();
        JsonObject item = new JsonObject();
        item.addProperty("sessionTimeoutInSeconds", remaining);
        item.addProperty("sessionTimeoutInMillis", remaining * 1000);
        return StubResponse.ok(Envelope.success(item));
    }
}
