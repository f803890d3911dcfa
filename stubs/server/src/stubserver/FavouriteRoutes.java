// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's favourites, kept in the entity "UserFavorites" as {master_Id, master_EntityId,
 * master_EntityName, master_EntityCategoryName, loginId}: POST /favourites/list (a search request
 * of entityName UserFavorites; its attributes narrow the list), POST /favourites/add
 * {master_EntityId, master_EntityName, master_EntityCategoryName}, POST /favourites/remove {id}.
 * Items are rows of name/value attributes.
 */
public final class FavouriteRoutes implements Routes {
    static final String ENTITY = "UserFavorites";

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/favourites/list", true, request -> list(store, request));
        server.route("POST", "/favourites/add", true, request -> add(store, request));
        server.route("POST", "/favourites/remove", true, request -> remove(store, request));
    }

    static StubResponse list(Store store, StubRequest request) {
        JsonObject search = request.json();
        if (!ENTITY.equals(string(search.get("entityName")))) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_ENTITY", "Favourites are of entity " + ENTITY));
        }
        JsonArray attributes = search.has("attributes") && search.get("attributes").isJsonArray()
                ? search.getAsJsonArray("attributes") : new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : store.findAll(ENTITY, "loginId", request.session.loginId)) {
            record.remove("loginId");
            if (SearchRoutes.matchesAll(record, attributes)) {
                rows.add(row(record));
            }
        }
        return StubResponse.ok(Envelope.success(rows));
    }

    static StubResponse add(Store store, StubRequest request) {
        String entityId = request.param("master_EntityId");
        String name = request.param("master_EntityName");
        if (entityId == null || entityId.isEmpty() || name == null || name.isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "master_EntityId and master_EntityName are required"));
        }
        for (JsonObject record : store.findAll(ENTITY, "master_EntityId", entityId)) {
            if (request.session.loginId.equals(string(record.get("loginId")))) {
                record.remove("loginId");
                return StubResponse.ok(Envelope.success(row(record)));
            }
        }
        long next = 1;
        for (JsonObject record : store.list(ENTITY)) {
            next = Math.max(next, Long.parseLong(record.get("master_Id").getAsString()) + 1);
        }
        JsonObject record = new JsonObject();
        record.addProperty("master_Id", String.valueOf(next));
        record.addProperty("master_EntityId", entityId);
        record.addProperty("master_EntityName", name);
        String category = request.param("master_EntityCategoryName");
        record.addProperty("master_EntityCategoryName", category == null ? "" : category);
        record.addProperty("loginId", request.session.loginId);
        store.add(ENTITY, record);
        record.remove("loginId");
        return StubResponse.ok(Envelope.success(row(record)));
    }

    static StubResponse remove(Store store, StubRequest request) {
        String id = request.param("id");
        JsonObject record = id == null ? null : store.find(ENTITY, "master_Id", id);
        if (record == null || !request.session.loginId.equals(string(record.get("loginId")))) {
            return StubResponse.json(404, Envelope.failure("404", "NOT_FOUND", "No such favourite: " + id));
        }
        store.remove(ENTITY, "master_Id", id);
        return StubResponse.ok(Envelope.success(List.of()));
    }

    /** {attributes:[{name, value}, …]} of the record's fields. */
    static JsonObject row(JsonObject record) {
        JsonArray attributes = new JsonArray();
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            JsonObject attribute = new JsonObject();
            attribute.addProperty("name", field.getKey());
            attribute.add("value", field.getValue());
            attributes.add(attribute);
        }
        JsonObject row = new JsonObject();
        row.add("attributes", attributes);
        return row;
    }

    static String string(JsonElement element) {
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? null : element.getAsString();
    }
}
