// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback and service smart blocks:
 * <ul>
 * <li>GET /elastic/meta-form-inbox/inbox/_search?q=…sbName:voc…&amp;entityName=…: the feedback
 * records (vocForms) of the signed-in user (entityName VocFormUser), or all of them for a company
 * user (role VocForm_Save, entityName MyVOCFormWQ), as hits.hits[]._source = {attributes:[{name,
 * value}]}; sbName ServiceOrder the service orders (serviceOrders) of the signed-in user; another
 * sbName is the inbox index search of NavRoutes. Without a session 403 NO_USER_SESSION, from a
 * blocked device DEVICE_BLOCKED.</li>
 * <li>POST /activity/save: a closing activity {entityStatus, entityResolution:{resolutionType,
 * resolutionDescription, resolutionBy, resolutionDate}}; the description is required. Stored in "activities".</li>
 * <li>GET /entity/determine?formCategory=…&amp;formSubCategory=…: the entity form definition
 * (data/entityFormDefinitions.json) of that category and sub-category.</li>
 * <li>POST /technician/onboard: an entity form whose formInstance.formDefinition.form.value is
 * the sign-up JSON {technicians:[{details:{firstName,lastName}, contacts:[{contact:{email}}]}],
 * users}. First and last name and e-mail are required; an e-mail of a known user or technician
 * is refused (USER_EXISTS). Stored in "technicians" with an id.</li>
 * <li>POST /resourceActivity: a clock-in/out or reported time {entityType, …} of the signed-in
 * user, stored in "resourceActivities" (which GET /resourceActivity?id= reads).</li>
 * </ul>
 */
public final class SbRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("GET", "/elastic/meta-form-inbox/inbox/_search", false, request -> inbox(store, request));
        server.route("POST", "/activity/save", true, request -> saveActivity(store, request));
        server.route("GET", "/entity/determine", false, request -> determine(store, request));
        server.route("POST", "/technician/onboard", false, request -> onboard(store, request));
        server.route("POST", "/resourceActivity", true, request -> saveResourceActivity(store, request));
    }

    // ---- feedback inbox

    static StubResponse inbox(Store store, StubRequest request) {
        Map<String, String> terms = terms(request.query.get("q"));
        boolean serviceOrders = "ServiceOrder".equalsIgnoreCase(terms.get("sbName"));
        if (!"voc".equalsIgnoreCase(terms.get("sbName")) && !serviceOrders) {
            return NavRoutes.metaSearch(store, request);
        }
        Store.Session session = store.session(StubServer.sessionToken(request.headers.get("cookie")));
        JsonObject user = session == null || session.isExpired() ? null : store.find("users", "loginId", session.loginId);
        if (store.isDeviceBlocked(request.headers.get("X-deviceUID")) || StubServer.isBlocked(user)) {
            return StubServer.deviceBlocked();
        }
        if (user == null) {
            return StubResponse.json(403, Envelope.failure("403", "NO_USER_SESSION", "No user session, please login"));
        }
        if (serviceOrders) {
            return serviceOrderInbox(store, user);
        }
        String entityName = request.query.get("entityName");
        boolean company = hasRole(user, "VocForm_Save");
        boolean all;
        if ("MyVOCFormWQ".equals(entityName) && company) {
            all = true;
        } else if ("VocFormUser".equals(entityName) || ("MyVOCFormWQ".equals(entityName) && !company)) {
            all = false;
        } else {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "Unknown inbox entity " + entityName));
        }
        JsonArray hits = new JsonArray();
        for (JsonObject form : store.list("vocForms")) {
            if (all || Store.matches(form.get("loginId"), string(user.get("loginId")))) {
                JsonObject hit = new JsonObject();
                hit.addProperty("_id", string(form.get("id")));
                JsonObject source = new JsonObject();
                JsonArray attributes = new JsonArray();
                attribute(attributes, "master_Id", form.get("id"));
                attribute(attributes, "master_Code", form.get("code"));
                attribute(attributes, "master_Type", form.get("type"));
                attribute(attributes, "master_StatusCode", form.get("status"));
                attribute(attributes, "master_LoginId", form.get("loginId"));
                source.add("attributes", attributes);
                hit.add("_source", source);
                hits.add(hit);
            }
        }
        return answer(hits);
    }

    /** The service orders (serviceOrders) of the signed-in user, as inbox rows. */
    static StubResponse serviceOrderInbox(Store store, JsonObject user) {
        JsonArray hits = new JsonArray();
        for (JsonObject order : store.findAll("serviceOrders", "loginId", string(user.get("loginId")))) {
            JsonObject hit = new JsonObject();
            hit.addProperty("_id", string(order.get("id")));
            JsonObject source = new JsonObject();
            JsonArray attributes = new JsonArray();
            attribute(attributes, "master_Id", order.get("id"));
            attribute(attributes, "master_Code", order.get("entityCode"));
            attribute(attributes, "master_StatusCode", order.get("entityStatus"));
            source.add("attributes", attributes);
            hit.add("_source", source);
            hits.add(hit);
        }
        return answer(hits);
    }

    /** A search answer {hits:{total, hits}}. */
    private static StubResponse answer(JsonArray hits) {
        JsonObject inner = new JsonObject();
        inner.addProperty("total", hits.size());
        inner.add("hits", hits);
        JsonObject answer = new JsonObject();
        answer.add("hits", inner);
        return StubResponse.ok(answer);
    }

    private static void attribute(JsonArray attributes, String name, JsonElement value) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("name", name);
        attribute.addProperty("value", string(value));
        attributes.add(attribute);
    }

    // ---- closing activity

    static StubResponse saveActivity(Store store, StubRequest request) {
        JsonObject activity = request.json();
        JsonObject resolution = activity.has("entityResolution") && activity.get("entityResolution").isJsonObject()
                ? activity.getAsJsonObject("entityResolution") : null;
        if (resolution == null || blank(resolution.get("resolutionDescription"))) {
            return StubResponse.ok(Envelope.failure("400", "VAL_REQ", "The resolution is required"));
        }
        activity.addProperty("id", nextId(store, "activities"));
        activity.addProperty("loginId", request.session.loginId);
        store.add("activities", activity);
        return StubResponse.ok(Envelope.success(activity));
    }

    // ---- technician sign-up

    static StubResponse determine(Store store, StubRequest request) {
        String category = request.query.get("formCategory");
        String subCategory = request.query.get("formSubCategory");
        for (JsonObject definition : store.list("entityFormDefinitions")) {
            if (Store.matches(definition.get("formCategory"), category)
                    && Store.matches(definition.get("formSubCategory"), subCategory)) {
                return StubResponse.ok(Envelope.success(definition));
            }
        }
        return StubResponse.ok(Envelope.failure("404", "NO_FORM", "No form for " + category + " / " + subCategory));
    }

    static StubResponse onboard(Store store, StubRequest request) {
        JsonObject entityForm = request.json();
        JsonObject form = object(object(object(entityForm, "formInstance"), "formDefinition"), "form");
        JsonObject value = null;
        try {
            value = form == null || blank(form.get("value")) ? null : JsonParser.parseString(form.get("value").getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            value = null;
        }
        if (value == null) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_REQUEST", "The sign-up form is missing"));
        }
        JsonObject technician = first(value, "technicians");
        JsonObject details = object(technician, "details");
        JsonObject contact = object(first(technician, "contacts"), "contact");
        JsonArray messages = new JsonArray();
        required(messages, get(details, "firstName"), "firstName", "First name");
        required(messages, get(details, "lastName"), "lastName", "Last name");
        required(messages, get(contact, "email"), "email", "E-mail");
        if (messages.size() > 0) {
            JsonObject reply = Envelope.failure("400", "VAL_REQ", "");
            reply.getAsJsonObject("meta").add("appMessages", messages);
            return StubResponse.ok(reply);
        }
        String email = get(contact, "email").getAsString().trim();
        if (store.find("users", "email", email) != null || store.find("technicians", "email", email) != null) {
            return StubResponse.ok(Envelope.failure("409", "USER_EXISTS", "A user with the e-mail " + email + " already exists"));
        }
        long id = nextId(store, "technicians");
        entityForm.addProperty("id", id);
        entityForm.addProperty("status", "Pending");
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("email", email);
        record.add("entityForm", entityForm);
        store.add("technicians", record);
        return StubResponse.ok(Envelope.success(entityForm));
    }

    // ---- time reports

    static StubResponse saveResourceActivity(Store store, StubRequest request) {
        JsonObject activity = request.json();
        if (blank(activity.get("entityType"))) {
            return StubResponse.ok(Envelope.failure("400", "VAL_REQ", "entityType is required"));
        }
        if (blank(activity.get("id"))) {
            activity.addProperty("id", nextId(store, "resourceActivities"));
        }
        if (blank(activity.get("entityStatus"))) {
            activity.addProperty("entityStatus", "Submitted");
        }
        activity.addProperty("loginId", request.session.loginId);
        String id = string(activity.get("id"));
        if (!store.replace("resourceActivities", "id", id, activity)) {
            store.add("resourceActivities", activity);
        }
        return StubResponse.ok(Envelope.success(activity));
    }

    // ---- helpers

    static Map<String, String> terms(String q) {
        Map<String, String> terms = new LinkedHashMap<>();
        if (q != null) {
            for (String term : q.split(" AND ")) {
                int colon = term.indexOf(':');
                if (colon > 0) {
                    terms.put(term.substring(0, colon).trim(), term.substring(colon + 1).trim());
                }
            }
        }
        return terms;
    }

    private static boolean hasRole(JsonObject user, String role) {
        if (user.has("roles") && user.get("roles").isJsonArray()) {
            for (JsonElement r : user.getAsJsonArray("roles")) {
                if (role.equals(r.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void required(JsonArray messages, JsonElement value, String key, String label) {
        if (blank(value)) {
            JsonObject message = Envelope.appMessage("VAL_REQ", label + " is required");
            message.addProperty("fieldKey", key);
            messages.add(message);
        }
    }

    private static long nextId(Store store, String entity) {
        long next = 1;
        for (JsonObject stored : store.list(entity)) {
            if (stored.has("id") && stored.get("id").isJsonPrimitive()) {
                try {
                    next = Math.max(next, stored.get("id").getAsLong() + 1);
                } catch (NumberFormatException ignored) {
                    // ids that are not numbers do not count
                }
            }
        }
        return next;
    }

    private static JsonObject first(JsonObject parent, String name) {
        JsonElement list = parent == null ? null : parent.get(name);
        return list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0
                && list.getAsJsonArray().get(0).isJsonObject() ? list.getAsJsonArray().get(0).getAsJsonObject() : null;
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonElement child = parent == null ? null : parent.get(name);
        return child != null && child.isJsonObject() ? child.getAsJsonObject() : null;
    }

    private static JsonElement get(JsonObject parent, String name) {
        return parent == null ? null : parent.get(name);
    }

    static boolean blank(JsonElement value) {
        return value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().trim().isEmpty());
    }

    static String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
