// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Generic search over the stored records: POST /generic/searchResultsCount.
 * The body is a search request {entityName, pageIndex, pageSize, attributes:[{name, value,
 * condition}], resultDefn, tenantCode}; the records are those of data/&lt;entityName&gt;.json.
 */
public final class SearchRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/generic/searchResultsCount", true, request -> count(store, request));
    }

    /** SUCCESS with meta.totalRecords = the number of matching records and no items. */
    static StubResponse count(Store store, StubRequest request) {
        JsonObject search = request.json();
        String entity = string(search.get("entityName"));
        if (entity == null || entity.isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "entityName is required"));
        }
        JsonArray attributes = search.has("attributes") && search.get("attributes").isJsonArray()
                ? search.getAsJsonArray("attributes") : new JsonArray();
        long count = store.list(entity).stream().filter(r -> matchesAll(r, attributes)).count();
        return StubResponse.ok(Envelope.success(count, List.of()));
    }

    /**
     * Whether a record passes every attribute that has a non-empty value. Condition CONTAINS
     * matches a part of the text; any other condition (EQ) the whole value, case-insensitive. A
     * list-valued field matches when one element does. An attribute without a name, or named
     * search_text, is matched against every field of the record.
     */
    static boolean matchesAll(JsonObject record, JsonArray attributes) {
        for (JsonElement element : attributes) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject attribute = element.getAsJsonObject();
            String value = string(attribute.get("value"));
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
            String name = string(attribute.get("name"));
            String condition = string(attribute.has("condition") ? attribute.get("condition") : attribute.get("operator"));
            boolean contains = "CONTAINS".equalsIgnoreCase(condition);
            boolean found;
            if (name == null || name.isEmpty() || name.equals("search_text")) {
                found = false;
                for (Map.Entry<String, JsonElement> field : record.entrySet()) {
                    found |= fieldMatches(field.getValue(), value, contains);
                }
            } else {
                found = fieldMatches(record.get(name), value, contains);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean fieldMatches(JsonElement field, String value, boolean contains) {
        if (!contains) {
            return Store.matches(field, value);
        }
        if (field == null || field.isJsonNull()) {
            return false;
        }
        if (field.isJsonArray()) {
            for (JsonElement element : field.getAsJsonArray()) {
                if (fieldMatches(element, value, true)) {
                    return true;
                }
            }
            return false;
        }
        return field.isJsonPrimitive()
                && field.getAsString().toLowerCase().contains(value.trim().toLowerCase());
    }

    private static String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
