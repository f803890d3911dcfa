// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler answers: status, content type, body and extra headers. */
public final class StubResponse {
    public static final String JSON = "application/json; charset=utf-8";

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public StubResponse(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** HTTP 200 with a JSON body (usually an {@link Envelope}). */
    public static StubResponse ok(JsonElement json) {
        return json(200, json);
    }

    public static StubResponse json(int status, JsonElement json) {
        return new StubResponse(status, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static StubResponse bytes(int status, String contentType, byte[] body) {
        return new StubResponse(status, contentType, body);
    }

    /** Adds an extra response header; returns this. */
    public StubResponse header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String bodyString() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
