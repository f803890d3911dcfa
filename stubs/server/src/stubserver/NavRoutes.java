// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opening records from the smart blocks' lists (SBNavUtils):
 * <ul>
 * <li>GET {details path}?id=…: the stored record with that id (items[0]) of the path's entity
 * (/vocForm vocForms, /pdi pdiForms, /standardjob/retrieve standardJobs, /resourceActivity
 * resourceActivities, /technicianTimeOff/retrieve technicianTimeOffs, /partssupport/retrieve
 * partsSupports); /inspectionForm is PdiRoutes'.</li>
 * <li>GET /entity/retrieve?id=…: the record with that id of the entities opened without a details
 * path of their own (purchaseOrders, warrantyClaims, serviceOrders), items[0].</li>
 * <li>GET /resourceDefinitionbyUser: the resource definition (resourceDefinitions) of the
 * signed-in user.</li>
 * <li>GET /elastic/meta-form-{index}/{type}/_search?q=field:value AND field:value…, Basic auth of a
 * data/elasticUsers.json user: the index's records (metaFormMetadata, metaFormInbox,
 * metaFormMetaBranding) whose fields all match, as hits.hits[]._source.</li>
 * </ul>
 */
public final class NavRoutes implements Routes {

    private static final Map<String, String> DETAILS = new LinkedHashMap<>();

    /** The entities GET /entity/retrieve looks in, in this order. */
    private static final String[] ENTITIES = {"purchaseOrders", "warrantyClaims", "serviceOrders"};

    static {
        DETAILS.put("/vocForm", "vocForms");
        DETAILS.put("/pdi", "pdiForms");
        DETAILS.put("/standardjob/retrieve", "standardJobs");
        DETAILS.put("/resourceActivity", "resourceActivities");
        DETAILS.put("/technicianTimeOff/retrieve", "technicianTimeOffs");
        DETAILS.put("/partssupport/retrieve", "partsSupports");
    }

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        DETAILS.forEach((path, entity) -> server.route("GET", path, true, request -> details(store, entity, request)));
        server.route("GET", "/entity/retrieve", true, request -> {
            for (String entity : ENTITIES) {
                if (store.find(entity, "id", request.query.get("id")) != null) {
                    return details(store, entity, request);
                }
            }
            return details(store, ENTITIES[0], request);
        });
        server.route("GET", "/resourceDefinitionbyUser", true, request -> resourceOfUser(store, request));
        server.routePrefix("GET", "/elastic/meta-form-", false, request -> metaSearch(store, request));
    }

    static StubResponse details(Store store, String entity, StubRequest request) {
        String id = request.query.get("id");
        JsonObject record = id == null ? null : store.find(entity, "id", id);
        if (record == null) {
            return StubResponse.ok(Envelope.failure("404", "RECORD_NOT_FOUND", "No record " + id));
        }
        return StubResponse.ok(Envelope.success(record));
    }

    static StubResponse resourceOfUser(Store store, StubRequest request) {
        List<JsonObject> found = store.findAll("resourceDefinitions", "loginId", request.session.loginId);
        return StubResponse.ok(Envelope.success(found));
    }

    static StubResponse metaSearch(Store store, StubRequest request) {
        String[] parts = request.path.split("/");
        if (parts.length != 5 || !parts[4].equals("_search")) {
            return StubResponse.json(404, Envelope.failure("404", "NOT_FOUND", "No such index operation"));
        }
        if (!authorized(store, request.headers.get("Authorization"))) {
            return StubResponse.json(401, Envelope.failure("401", "UNAUTHORIZED", "Search index credentials required"));
        }
        StringBuilder entity = new StringBuilder();
        for (String word : parts[2].split("-")) {
            entity.append(entity.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        Map<String, String> terms = new LinkedHashMap<>();
        String q = request.query.get("q");
        if (q != null) {
            for (String term : q.split(" AND ")) {
                int colon = term.indexOf(':');
                if (colon > 0) {
                    terms.put(term.substring(0, colon).trim(), term.substring(colon + 1).trim());
                }
            }
        }
        JsonArray hits = new JsonArray();
        for (JsonObject record : store.list(entity.toString())) {
            boolean all = true;
            for (Map.Entry<String, String> term : terms.entrySet()) {
                all &= Store.matches(record.get(term.getKey()), term.getValue());
            }
            if (all) {
                JsonObject hit = new JsonObject();
                JsonElement id = record.get("id");
                hit.addProperty("_id", id == null ? String.valueOf(hits.size() + 1) : id.getAsString());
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
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = store.find("elasticUsers", "username", credentials[0]);
        return user != null && credentials.length == 2 && user.has("password")
                && credentials[1].equals(user.get("password").getAsString());
    }
}
