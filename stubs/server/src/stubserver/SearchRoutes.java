// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generic search over the stored records: POST /generic/searchResultsCount, POST
 * /generic/searchResults, and GET /generic/entitySearch (an entity's result attributes).
 * The body is a search request {entityName, pageIndex, pageSize, attributes:[{name, value,
 * condition}], resultDefn, tenantCode[, groupByAttributes, sortAttributes]}; the records are those
 * of data/&lt;entityName&gt;.json (of the feedback entities: the feedback records, see records).
 * Condition HV asks that the named field has a value; with groupByAttributes one row per distinct
 * combination of those fields comes back, holding the resultDefn attributes in order.
 */
public final class SearchRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/generic/searchResultsCount", true, request -> count(store, request));
        server.route("POST", "/generic/searchResults", true, request -> results(store, request));
        server.route("GET", "/generic/entitySearch", true, request -> entityDefinition(store, request));
    }

    /**
     * The matching records of the entity, one page: pageIndex (default 0) of pageSize (default
     * all) records. Each item is a result row {attributes:[{name, value}]} holding every field of
     * the record (list values joined by ", "); meta.totalRecords counts all matches.
     */
    static StubResponse results(Store store, StubRequest request) {
        JsonObject search = request.json();
        String entity = string(search.get("entityName"));
        if (entity == null || entity.isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "entityName is required"));
        }
        JsonArray attributes = search.has("attributes") && search.get("attributes").isJsonArray()
                ? search.getAsJsonArray("attributes") : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        for (JsonObject record : records(store, entity, request)) {
            if (matchesAll(record, attributes) && firstOfItsGroup(record, search.get("groupByAttributes"), groups)) {
                found.add(record);
            }
        }
        sort(found, search.get("sortAttributes"));
        // a grouped result holds only the attributes its resultDefn asks for, in that order
        boolean grouped = search.has("groupByAttributes") && search.get("groupByAttributes").isJsonArray()
                && search.getAsJsonArray("groupByAttributes").size() > 0;
        int pageIndex = number(search.get("pageIndex"), 0);
        int pageSize = number(search.get("pageSize"), 0);
        int from = pageSize > 0 ? Math.min(found.size(), pageIndex * pageSize) : 0;
        int to = pageSize > 0 ? Math.min(found.size(), from + pageSize) : found.size();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : found.subList(from, to)) {
            rows.add(row(grouped ? project(record, search.get("resultDefn")) : record));
        }
        return StubResponse.ok(Envelope.success(found.size(), rows));
    }

    /**
     * The records of the entity: those of data/&lt;entityName&gt;.json; for the feedback entities VocFormUser (the
     * signed-in user's) and VocForm (all), the feedback records (vocForms) under the master_ names the search index
     * gives them.
     */
    static List<JsonObject> records(Store store, String entity, StubRequest request) {
        if (!"VocForm".equals(entity) && !"VocFormUser".equals(entity)) {
            return store.list(entity);
        }
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject form : store.list("vocForms")) {
            if ("VocForm".equals(entity) || Store.matches(form.get("loginId"), request.session.loginId)) {
                JsonObject record = new JsonObject();
                record.add("master_Id", form.get("id"));
                record.add("master_Code", form.get("code"));
                record.add("master_Type", form.get("type"));
                record.add("master_StatusCode", form.get("status"));
                record.add("master_EntityType", form.get("entityType"));
                record.add("master_EntityId", form.get("entityId"));
                record.add("master_EntityCode", form.get("entityCode"));
                record.add("master_LoginId", form.get("loginId"));
                records.add(record);
            }
        }
        return records;
    }

    /** A record as a result row {attributes:[{name, value}]}. */
    static JsonObject row(JsonObject record) {
        JsonArray attributes = new JsonArray();
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            JsonObject attribute = new JsonObject();
            attribute.addProperty("name", field.getKey());
            JsonElement value = field.getValue();
            if (value.isJsonArray()) {
                StringBuilder joined = new StringBuilder();
                for (JsonElement element : value.getAsJsonArray()) {
                    joined.append(joined.length() > 0 ? ", " : "").append(element.isJsonPrimitive() ? element.getAsString() : element.toString());
                }
                attribute.addProperty("value", joined.toString());
            } else if (value.isJsonPrimitive()) {
                attribute.addProperty("value", value.getAsString());
            } else if (!value.isJsonNull()) {
                attribute.addProperty("value", value.toString());
            }
            attributes.add(attribute);
        }
        JsonObject row = new JsonObject();
        row.add("attributes", attributes);
        return row;
    }

    /**
     * With groupByAttributes [{name}], only the first record of each combination of those fields'
     * values passes (groups holds the combinations seen); without, every record.
     */
    static boolean firstOfItsGroup(JsonObject record, JsonElement groupBy, List<String> groups) {
        if (groupBy == null || !groupBy.isJsonArray() || groupBy.getAsJsonArray().size() == 0) {
            return true;
        }
        StringBuilder key = new StringBuilder();
        for (JsonElement element : groupBy.getAsJsonArray()) {
            key.append(string(record.get(string(element.getAsJsonObject().get("name"))))).append('\u0001');
        }
        if (groups.contains(key.toString())) {
            return false;
        }
        groups.add(key.toString());
        return true;
    }

    /** Sorts by sortAttributes [{name, order:"asc"|"desc"}], case-insensitive, first attribute first. */
    static void sort(List<JsonObject> records, JsonElement sortAttributes) {
        if (sortAttributes == null || !sortAttributes.isJsonArray()) {
            return;
        }
        java.util.Comparator<JsonObject> order = null;
        for (JsonElement element : sortAttributes.getAsJsonArray()) {
            String name = string(element.getAsJsonObject().get("name"));
            java.util.Comparator<JsonObject> by = java.util.Comparator.comparing(
                    r -> String.valueOf(string(r.get(name))), String.CASE_INSENSITIVE_ORDER);
            if ("desc".equalsIgnoreCase(string(element.getAsJsonObject().get("order")))) {
                by = by.reversed();
            }
            order = order == null ? by : order.thenComparing(by);
        }
        if (order != null) {
            records.sort(order);
        }
    }

    /** With resultDefn {attributes:[{name}]}, the record's fields of those names in that order; without, the record. */
    static JsonObject project(JsonObject record, JsonElement resultDefn) {
        if (resultDefn == null || !resultDefn.isJsonObject() || !resultDefn.getAsJsonObject().has("attributes")) {
            return record;
        }
        JsonObject projected = new JsonObject();
        for (JsonElement element : resultDefn.getAsJsonObject().getAsJsonArray("attributes")) {
            String name = string(element.getAsJsonObject().get("name"));
            projected.add(name, record.has(name) ? record.get(name) : com.google.gson.JsonNull.INSTANCE);
        }
        return projected;
    }

    /**
     * GET ?entityName=: the entity's search definition from data/entityDefinitions.json, as
     * items[0] = {searchEntityDefn:{entityName, resultAttributes:[…]}}; FAILURE when there is none.
     */
    static StubResponse entityDefinition(Store store, StubRequest request) {
        String entity = request.param("entityName");
        JsonObject definition = entity == null ? null : store.find("entityDefinitions", "entityName", entity);
        if (definition == null) {
            return StubResponse.ok(Envelope.failure("404", "NO_ENTITY_DEFINITION", "No search definition for " + entity));
        }
        JsonObject item = new JsonObject();
        item.add("searchEntityDefn", definition);
        return StubResponse.ok(Envelope.success(item));
    }

    private static int number(JsonElement element, int fallback) {
        try {
            return element != null && element.isJsonPrimitive() ? Integer.parseInt(element.getAsString().trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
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
     * matches a part of the text (also of a nested record's fields); any other condition (EQ) the
     * whole value, case-insensitive. A list-valued field matches when one element does. An
     * attribute without a name, or named search_text, is matched against every field of the record.
     */
    static boolean matchesAll(JsonObject record, JsonArray attributes) {
        for (JsonElement element : attributes) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject attribute = element.getAsJsonObject();
            String value = string(attribute.get("value"));
            String name = string(attribute.get("name"));
            String condition = string(attribute.has("condition") ? attribute.get("condition") : attribute.get("operator"));
            if ("HV".equalsIgnoreCase(condition) && name != null) {
                // has a value
                String field = string(record.get(name));
                if (field == null || field.trim().isEmpty()) {
                    return false;
                }
                continue;
            }
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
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
        if (field.isJsonArray() || field.isJsonObject()) {
            for (JsonElement element : field.isJsonArray() ? field.getAsJsonArray() : field.getAsJsonObject().asMap().values()) {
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
