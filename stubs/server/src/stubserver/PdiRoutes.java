// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

/**
 * Inspection (PDI) records, stored in inspectionForms: GET /inspectionForm?id=… returns one, and
 * without an id all of them;
 * POST /inspectionForm saves one (a record without id is new: it gets the next id and an
 * inspection code; one with an id replaces the stored record), stamps its updatedDate and keeps
 * it as in sync (the server's copy); POST
 * /entityGroup/entityStatus tells, for each {id, updatedDate} sent, whether the stored record was
 * updated later (outOfSync).
 */
public final class PdiRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("GET", "/inspectionForm", true, request -> get(store, request));
        server.route("POST", "/inspectionForm", true, request -> save(store, request));
        server.route("POST", "/entityGroup/entityStatus", true, request -> entityStatus(store, request));
    }

    static StubResponse get(Store store, StubRequest request) {
        String id = request.query.get("id");
        if (id == null) {
            return StubResponse.ok(Envelope.success(store.list("inspectionForms")));
        }
        JsonObject record = store.find("inspectionForms", "id", id);
        if (record == null) {
            return StubResponse.ok(Envelope.failure("404", "RECORD_NOT_FOUND", "No inspection form " + id));
        }
        return StubResponse.ok(Envelope.success(record));
    }

    static StubResponse save(Store store, StubRequest request) {
        JsonObject form = request.json();
        if (form == null || !form.has("formInstance")) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_REQUEST", "The form is missing"));
        }
        form.addProperty("updatedDate", Instant.now().toString());
        form.addProperty("syncStatus", true);
        String id = text(form.get("id"));
        if (id == null) {
            long next = 1;
            for (JsonObject stored : store.list("inspectionForms")) {
                next = Math.max(next, stored.get("id").getAsLong() + 1);
            }
            form.addProperty("id", next);
            if (text(form.get("inspectionCode")) == null) {
                form.addProperty("inspectionCode", "INSP-" + next);
            }
            store.add("inspectionForms", form);
        } else if (!store.replace("inspectionForms", "id", id, form)) {
            return StubResponse.ok(Envelope.failure("404", "RECORD_NOT_FOUND", "No inspection form " + id));
        }
        return StubResponse.ok(Envelope.success(form));
    }

    static StubResponse entityStatus(Store store, StubRequest request) {
        JsonObject body = request.json();
        JsonArray result = new JsonArray();
        if (body != null && body.has("entities") && body.get("entities").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("entities")) {
                JsonObject entity = element.getAsJsonObject();
                String id = text(entity.get("id"));
                JsonObject stored = id == null ? null : store.find("inspectionForms", "id", id);
                String local = text(entity.get("updatedDate"));
                String server = stored == null ? null : text(stored.get("updatedDate"));
                JsonObject status = new JsonObject();
                status.addProperty("id", id);
                // ISO-8601 instants: the later one sorts after the earlier one
                status.addProperty("outOfSync", server != null && (local == null || server.compareTo(local) > 0));
                result.add(status);
            }
        }
        JsonObject item = new JsonObject();
        item.add("entities", result);
        return StubResponse.ok(Envelope.success(item));
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
