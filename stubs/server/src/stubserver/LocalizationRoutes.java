// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's localized texts for one locale: GET /application/label/refresh (labels {code, name,
 * description, languageCode, countryCode}, data/applicationLabels.json) and GET
 * /application/message/refresh (messages {code, shortDesc, languageCode, countryCode},
 * data/applicationMessages.json). The locale is the query's languageCode and countryCode, else the
 * signed-in user's; each item carries the time it was served as lastAccessedTime.
 */
public final class LocalizationRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("GET", "/application/label/refresh", true, request -> texts(store, "applicationLabels", request));
        server.route("GET", "/application/message/refresh", true, request -> texts(store, "applicationMessages", request));
    }

    static StubResponse texts(Store store, String entity, StubRequest request) {
        JsonObject locale = request.user != null && request.user.has("locale") ? request.user.getAsJsonObject("locale") : new JsonObject();
        String language = firstOf(request.param("languageCode"), string(locale.get("languageCode")));
        String country = firstOf(request.param("countryCode"), string(locale.get("countryCode")));
        String now = Instant.now().toString();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject text : store.list(entity)) {
            if (Store.matches(text.get("languageCode"), language) && Store.matches(text.get("countryCode"), country)) {
                text.addProperty("lastAccessedTime", now);
                items.add(text);
            }
        }
        return StubResponse.ok(Envelope.success(items));
    }

    private static String firstOf(String value, String fallback) {
        return value != null && !value.isEmpty() ? value : fallback;
    }

    private static String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
