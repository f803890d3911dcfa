// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** One request as a handler sees it. Header names are case-insensitive. */
public final class StubRequest {
    public final String method;
    public final String path;
    /** Query parameters, decoded. */
    public final Map<String, String> query;
    /** Request headers, case-insensitive names. */
    public final Map<String, String> headers;
    public final byte[] body;
    /** The session of the request, or null (set for routes that need one). */
    public final Store.Session session;
    /** The stored user of the session (a copy, with password), or null. */
    public final JsonObject user;

    private JsonObject json;
    private Map<String, String> form;

    public StubRequest(String method, String path, Map<String, String> query, Map<String, String> headers,
                       byte[] body, Store.Session session, JsonObject user) {
        this.method = method;
        this.path = path;
        this.query = Collections.unmodifiableMap(query);
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body == null ? new byte[0] : body;
        this.session = session;
        this.user = user;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String bodyString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty object when the body is not one. */
    public JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            String text = bodyString().trim();
            if (text.startsWith("{")) {
                JsonElement parsed = JsonParser.parseString(text);
                if (parsed.isJsonObject()) {
                    json = parsed.getAsJsonObject();
                }
            }
        }
        return json;
    }

    /**
     * A named value from the JSON body, else from a form-urlencoded body, else from the query;
     * null when absent.
     */
    public String param(String name) {
        JsonElement value = json().get(name);
        if (value != null && value.isJsonPrimitive()) {
            return value.getAsString();
        }
        if (form == null) {
            String type = header("Content-Type");
            form = type != null && type.contains("x-www-form-urlencoded")
                    ? StubServer.parseQuery(bodyString()) : Collections.emptyMap();
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        return query.get(name);
    }
}
