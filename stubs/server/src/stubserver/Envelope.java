// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The reply shape the app parses:
 * {"meta":{"status","statusCode","totalRecords","appMessages":[{"code","shortDesc"}]},"items":[...]}.
 */
public final class Envelope {
    private Envelope() {
    }

    /** SUCCESS with the given items; totalRecords = number of items. */
    public static JsonObject success(JsonElement... items) {
        return success(Arrays.asList(items));
    }

    /** SUCCESS with the given items; totalRecords = number of items. */
    public static JsonObject success(List<? extends JsonElement> items) {
        return success(items.size(), items);
    }

    /** SUCCESS with an explicit totalRecords (e.g. a count with no items). */
    public static JsonObject success(long totalRecords, List<? extends JsonElement> items) {
        return build("SUCCESS", "200", totalRecords, items, new JsonArray());
    }

    /** FAILURE with one app message and no items. */
    public static JsonObject failure(String statusCode, String code, String shortDesc) {
        JsonArray messages = new JsonArray();
        messages.add(appMessage(code, shortDesc));
        return build("FAILURE", statusCode, 0, List.of(), messages);
    }

    public static JsonObject appMessage(String code, String shortDesc) {
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("shortDesc", shortDesc);
        return m;
    }

    private static JsonObject build(String status, String statusCode, long totalRecords,
                                    List<? extends JsonElement> items, JsonArray appMessages) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("statusCode", statusCode);
        meta.addProperty("totalRecords", totalRecords);
        meta.add("appMessages", appMessages);
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("meta", meta);
        envelope.add("items", array);
        return envelope;
    }
}
