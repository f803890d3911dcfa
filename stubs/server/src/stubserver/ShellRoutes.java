// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shell's calls besides /signin and the session time: sign-out, app properties, password policy and change,
 * forgot password, MFA one-time passwords, locales and date formats, the search index (organizations, app
 * releases), the KCMA token and /msso/signin, CAS tickets and the SSO login, the SAML / OpenID sign-in and the
 * user's details. Users come from data/users.json; tickets, tokens, OTPs and SAML responses it issues are kept
 * in memory and each is accepted once.
 */
public final class ShellRoutes implements Routes {

    private final SecureRandom random = new SecureRandom();
    /** Issued one-time values (TGT, ST, KCMA token, SAML response, OTP) → loginId. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/signout", true, request -> {
            store.removeSession(request.session.token);
            return StubResponse.ok(Envelope.success());
        });
        server.route("GET", "/appProperties", false, request -> StubResponse.ok(Envelope.success(store.list("appProperties"))));
        server.route("GET", "/locales", false, request -> StubResponse.ok(Envelope.success(store.list("locales"))));
        server.route("GET", "/dateFormats", false, request -> StubResponse.ok(Envelope.success(store.list("dateFormats"))));
        server.route("GET", "/user/details", true, request -> StubResponse.ok(Envelope.success(withoutPassword(request.user))));
        server.route("GET", "/user/passwordPolicy/verify", true, request -> passwordPolicy(request.user));
        server.route("POST", "/user/changePassword", true, request -> changePassword(store, request));
        server.route("POST", "/forgotPassword1", false, request -> forgotPassword(store, request));
        server.route("POST", "/mfa/otp/generate", true, request -> generateOtp(store, request));
        server.route("POST", "/mfa/otp/verify", true, request -> verifyOtp(request));
        server.routePrefix("POST", "/elastic/", false, request -> search(store, request));
        server.route("POST", "/kcma/token", false, request -> kcmaToken(store, request));
        server.route("POST", "/msso/signin", false, request -> ticketSignIn(store, "KCMA-", request.param("tokenid"), request.param("userid")));
        server.route("POST", "/cas/v1/tickets", false, request -> grantingTicket(store, request));
        server.route("POST", "/cas/v1/serviceTicket", false, request -> serviceTicket(request));
        server.route("POST", "/sso/signin", false, request -> ticketSignIn(store, "ST-", request.param("ticket"), null));
        for (String kind : new String[]{"saml", "openid"}) {
            server.route("GET", "/" + kind + "/idp/login", false, request -> idpLoginPage(kind, null));
            server.route("POST", "/" + kind + "/idp/authenticate", false, request -> idpAuthenticate(store, kind, request));
            server.route("POST", "/" + kind + "id_signin", false, request -> samlSignIn(store, request));
        }
    }

    private String issue(String prefix, String loginId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder value = new StringBuilder(prefix);
        for (byte b : bytes) {
            value.append(String.format("%02x", b));
        }
        issued.put(value.toString(), loginId);
        return value.toString();
    }

    /** The login id the value was issued for, forgetting the value; null when it was not issued (or was used). */
    private String redeem(String prefix, String value) {
        return value == null || !value.startsWith(prefix) ? null : issued.remove(value);
    }

    /** FAILURE with its message and no items field (the ticket steps' callers test items for null). */
    private static StubResponse ticketFailure(String code, String shortDesc) {
        JsonObject envelope = Envelope.failure("401", code, shortDesc);
        envelope.remove("items");
        return StubResponse.ok(envelope);
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject checkPassword(Store store, String loginId, String password) {
        JsonObject user = loginId == null ? null : store.find("users", "loginId", loginId);
        return user != null && password != null && user.has("password") && password.equals(user.get("password").getAsString())
                ? user : null;
    }

    private static String text(JsonObject object, String field, String fallback) {
        JsonElement value = object.get(field);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    /** A session for the user, with its cookie, answering items[0] = the user. */
    private static StubResponse sessionFor(Store store, JsonObject user) {
        if (StubServer.isBlocked(user)) {
            return StubServer.deviceBlocked();
        }
        Store.Session session = store.createSession(user.get("loginId").getAsString());
        return StubResponse.ok(Envelope.success(withoutPassword(user)))
                .header("Set-Cookie", StubServer.SESSION_COOKIE + "=" + session.token + "; Path=/");
    }

    // ---- password policy and change

    static StubResponse passwordPolicy(JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("passwordPolicy", text(user, "passwordPolicy", "Y"));
        item.addProperty("passwordExpired", text(user, "passwordExpired", "N"));
        item.addProperty("passwordChangeRequired", text(user, "passwordChangeRequired", "N"));
        return StubResponse.ok(Envelope.success(item));
    }

    /** {loginId, oldPassword, newPassword}: the session's user, the right old password, a new one of 8+ characters. */
    static StubResponse changePassword(Store store, StubRequest request) {
        String loginId = request.user.get("loginId").getAsString();
        if (checkPassword(store, loginId, request.param("oldPassword")) == null) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_PASSWORD", "The current password is not correct"));
        }
        String newPassword = request.param("newPassword");
        if (newPassword == null || newPassword.length() < 8 || newPassword.equals(request.param("oldPassword"))) {
            return StubResponse.ok(Envelope.failure("400", "PASSWORD_POLICY",
                    "The new password must have at least 8 characters and differ from the current one"));
        }
        JsonObject user = store.find("users", "loginId", loginId).deepCopy();
        user.addProperty("password", newPassword);
        user.addProperty("passwordExpired", "N");
        user.addProperty("passwordChangeRequired", "N");
        store.replace("users", "loginId", loginId, user);
        return StubResponse.ok(Envelope.success());
    }

    /**
     * {loginId}: a known user's password reset "mail" is kept as a sentMails record {to, subject} and the answer says
     * where it went; an unknown login id is refused.
     */
    private StubResponse forgotPassword(Store store, StubRequest request) {
        String loginId = request.param("loginId");
        JsonObject user = loginId == null ? null : store.find("users", "loginId", loginId);
        if (user == null) {
            return StubResponse.ok(Envelope.failure("404", "USER_NOT_FOUND", "No user has the login id " + loginId));
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", text(user, "email", null));
        mail.addProperty("subject", "Password reset");
        store.add("sentMails", mail);
        JsonObject answer = Envelope.success();
        answer.getAsJsonObject("meta").getAsJsonArray("appMessages")
                .add(Envelope.appMessage("RESET_MAIL_SENT", "A password reset mail has been sent to " + text(user, "email", null)));
        return StubResponse.ok(answer);
    }

    // ---- MFA one-time passwords

    /**
     * Issues a 6-digit OTP for the session's user and "sends" it: the mail is kept as a sentMails record {to, otp};
     * items[0] = {email, mobileNumber}.
     */
    private StubResponse generateOtp(Store store, StubRequest request) {
        String loginId = request.user.get("loginId").getAsString();
        issued.keySet().removeIf(key -> key.startsWith("OTP-") && key.endsWith("-" + loginId));
        String otp = String.format("%06d", random.nextInt(1_000_000));
        issued.put("OTP-" + otp + "-" + loginId, loginId);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", text(request.user, "email", null));
        mail.addProperty("otp", otp);
        store.add("sentMails", mail);
        JsonObject item = new JsonObject();
        item.addProperty("email", text(request.user, "email", null));
        item.addProperty("mobileNumber", text(request.user, "mobileNumber", null));
        return StubResponse.ok(Envelope.success(item));
    }

    /** {otp}: the OTP issued to the session's user, accepted once. */
    private StubResponse verifyOtp(StubRequest request) {
        String loginId = request.user.get("loginId").getAsString();
        if (redeem("OTP-", "OTP-" + request.param("otp") + "-" + loginId) == null) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_OTP", "The code is not valid"));
        }
        return StubResponse.ok(Envelope.success());
    }


    // ---- search index

    /**
     * POST /elastic/{index}/_search with Basic auth of a data/elasticUsers.json user and a bool/must of match
     * queries: the index's records (data file named by the index) whose fields match, as hits.hits[]._source.
     */
    static StubResponse search(Store store, StubRequest request) {
        String[] parts = request.path.split("/");
        if (parts.length != 4 || !parts[3].equals("_search")) {
            return StubResponse.json(404, Envelope.failure("404", "NOT_FOUND", "No such index operation"));
        }
        if (!authorized(store, request.header("Authorization"))) {
            return StubResponse.json(401, Envelope.failure("401", "UNAUTHORIZED", "Search index credentials required"));
        }
        StringBuilder entity = new StringBuilder();
        for (String word : parts[2].split("-")) {
            entity.append(entity.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        List<JsonObject> records = store.list(entity.toString());
        JsonArray must = new JsonArray();
        JsonObject body = request.json();
        if (body.has("query") && body.getAsJsonObject("query").has("bool")) {
            must = body.getAsJsonObject("query").getAsJsonObject("bool").getAsJsonArray("must");
        }
        JsonArray hits = new JsonArray();
        for (JsonObject record : records) {
            boolean all = true;
            for (JsonElement clause : must) {
                for (Map.Entry<String, JsonElement> match : clause.getAsJsonObject().getAsJsonObject("match").entrySet()) {
                    all &= Store.matches(record.get(match.getKey()), match.getValue().getAsString());
                }
            }
            if (all) {
                JsonObject hit = new JsonObject();
                hit.addProperty("_id", text(record, "id", String.valueOf(hits.size() + 1)));
                hit.add("_source", record);
                hits.add(hit);
            }
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("total", hits.size());
        inner.add("hits", hits);
        JsonObject answer = new JsonObject();
        answer.add("hits", inner);
        return StubResponse.ok(answer);
    }

    private static boolean authorized(Store store, String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = store.find("elasticUsers", "username", credentials[0]);
        return user != null && credentials.length == 2 && credentials[1].equals(text(user, "password", null));
    }

    // ---- KCMA token, CAS tickets, SSO sign-ins

    /** POST {txtUserID, txtUserPassword}: raw {STATUS, UserID, Token}; STATUS FAILURE for a wrong password. */
    private StubResponse kcmaToken(Store store, StubRequest request) {
        JsonObject answer = new JsonObject();
        JsonObject user = checkPassword(store, request.param("txtUserID"), request.param("txtUserPassword"));
        answer.addProperty("STATUS", user == null ? "FAILURE" : "SUCCESS");
        answer.addProperty("UserID", request.param("txtUserID"));
        answer.addProperty("Token", user == null ? null : issue("KCMA-", user.get("loginId").getAsString()));
        return StubResponse.ok(answer);
    }

    /** {username, password}: items[0] = the ticket-granting ticket's address. */
    private StubResponse grantingTicket(Store store, StubRequest request) {
        JsonObject user = checkPassword(store, request.param("username"), request.param("password"));
        if (user == null) {
            return ticketFailure("INVALID_CREDENTIALS", "Invalid user name or password");
        }
        return StubResponse.ok(Envelope.success(new com.google.gson.JsonPrimitive(
                issue("TGT-", user.get("loginId").getAsString()))));
    }

    /** {service, location}: items[0] = a service ticket from the ticket-granting ticket (used once). */
    private StubResponse serviceTicket(StubRequest request) {
        String loginId = redeem("TGT-", request.param("location"));
        if (loginId == null || request.param("service") == null) {
            return ticketFailure("INVALID_TICKET", "The ticket-granting ticket is not valid");
        }
        return StubResponse.ok(Envelope.success(new com.google.gson.JsonPrimitive(issue("ST-", loginId))));
    }

    /** A session for the user the one-time value (KCMA token or service ticket) was issued for. */
    private StubResponse ticketSignIn(Store store, String prefix, String value, String userId) {
        String loginId = redeem(prefix, value);
        if (loginId == null || (userId != null && !userId.equalsIgnoreCase(loginId))) {
            return ticketFailure("INVALID_TICKET", "The sign-in ticket is not valid");
        }
        return sessionFor(store, store.find("users", "loginId", loginId));
    }

    // ---- SAML / OpenID

    private static StubResponse idpLoginPage(String kind, String message) {
        String html = "<html><body><h3>Sign in</h3>" + (message == null ? "" : "<p>" + message + "</p>")
                + "<form method='post' action='/" + kind + "/idp/authenticate'>"
                + "<input name='username'/><input name='password' type='password'/>"
                + "<button type='submit'>Sign in</button></form></body></html>";
        return StubResponse.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Form {username, password}: redirects to /{kind}/acs?SAMLResponse=…&RelayState=/ (the response is used once). */
    private StubResponse idpAuthenticate(Store store, String kind, StubRequest request) {
        JsonObject user = checkPassword(store, request.param("username"), request.param("password"));
        if (user == null) {
            return idpLoginPage(kind, "Invalid user name or password");
        }
        String response = Base64.getEncoder().encodeToString(
                issue("SAML-", user.get("loginId").getAsString()).getBytes(StandardCharsets.UTF_8));
        return StubResponse.bytes(302, "text/plain", new byte[0])
                .header("Location", "/" + kind + "/acs?SAMLResponse=" + response + "&RelayState=%2F");
    }

    /** Form {SAMLResponse, RelayState, device…}: a response it issued gives the session cookie and a redirect. */
    private StubResponse samlSignIn(Store store, StubRequest request) {
        String response = request.param("SAMLResponse");
        String loginId = null;
        try {
            loginId = response == null ? null : redeem("SAML-", new String(Base64.getDecoder().decode(response), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException notBase64) {
            // not a response it issued
        }
        if (loginId == null) {
            return StubResponse.json(401, Envelope.failure("401", "INVALID_SAML_RESPONSE", "The SAML response is not valid"));
        }
        Store.Session session = store.createSession(loginId);
        String relayState = request.param("RelayState");
        return StubResponse.bytes(302, "text/plain", new byte[0])
                .header("Set-Cookie", StubServer.SESSION_COOKIE + "=" + session.token + "; Path=/")
                .header("Location", relayState == null || relayState.isEmpty() ? "/" : relayState);
    }
}
