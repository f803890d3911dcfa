// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;

/**
 * Notification subscriptions and entity activities:
 * GET /subscription/retrieve, POST /subscription/save, POST /subscription/optOut,
 * POST /subscription/newsletter, GET /entityActivity/retrieve, GET /entityActivity/attachment,
 * POST /entityXRef/retrievexref.
 * A user's saved settings live in the entity "subscriptions" ({userId, notificationPreference,
 * subscriptions}); each subscribed category is mirrored as a "NotificationSubscription" record
 * ({master_Id, master_UserId, master_BulkRequest_Id, contextDefinition_ContextField_Value}) that
 * /generic/searchResults finds. Brands come from the user's "brands" and data/ProductCategory.json;
 * active newsletters from data/ActiveNewsletter.json; activities from data/EntityActivity.json.
 */
public final class EntityRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("GET", "/subscription/retrieve", true, request -> retrieve(store, request));
        server.route("POST", "/subscription/save", true, request -> save(store, request));
        server.route("POST", "/subscription/optOut", true, request -> optOut(store, request));
        server.route("POST", "/subscription/newsletter", true, request -> newsletter(store, request));
        server.route("GET", "/entityActivity/retrieve", true, request -> activity(store, request));
        server.route("GET", "/entityActivity/attachment", true, request -> attachment(store, request));
        server.route("POST", "/entityXRef/retrievexref", true, request -> xref(store, request));
    }

    // ---- subscriptions

    /** items[0] = {notificationPreference, subscriptions, user:{userBrandMapping}} of the session user. */
    static StubResponse retrieve(Store store, StubRequest request) {
        String userId = id(request.user);
        JsonObject item = stored(store, userId);
        JsonArray mappings = new JsonArray();
        if (request.user != null && request.user.has("brands")) {
            for (JsonElement brand : request.user.getAsJsonArray("brands")) {
                JsonObject category = store.find("ProductCategory", "categoryCode", brand.getAsString());
                if (category != null) {
                    JsonObject mapping = new JsonObject();
                    mapping.add("category", category);
                    mappings.add(mapping);
                }
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.add("userBrandMapping", mappings);
        item.remove("userId");
        item.add("user", user);
        return StubResponse.ok(Envelope.success(item));
    }

    /**
     * Body: the settings as retrieved. notificationPreference.notificationType (the channels) and
     * .frequency are required, and the first subscription's bulkRequest.id must name an active
     * newsletter; a missing one is a FAILURE whose message carries its fieldKey.
     */
    static StubResponse save(Store store, StubRequest request) {
        JsonObject body = request.json();
        JsonObject preference = body.has("notificationPreference") && body.get("notificationPreference").isJsonObject()
                ? body.getAsJsonObject("notificationPreference") : new JsonObject();
        JsonArray messages = new JsonArray();
        if (blank(preference.get("notificationType"))) {
            messages.add(message("REQUIRED", "Select at least one notification channel", "notificationType"));
        }
        if (blank(preference.get("frequency"))) {
            messages.add(message("REQUIRED", "Frequency is required", "frequency"));
        }
        JsonArray subscriptions = body.has("subscriptions") && body.get("subscriptions").isJsonArray()
                ? body.getAsJsonArray("subscriptions") : new JsonArray();
        String bulkId = subscriptions.size() > 0 ? bulkRequestId(subscriptions.get(0).getAsJsonObject()) : null;
        if (bulkId == null || store.find("ActiveNewsletter", "master_Id", bulkId) == null) {
            messages.add(message("REQUIRED", "Newsletter is required", "bulkRequest"));
        }
        if (messages.size() > 0) {
            return StubResponse.ok(failure(messages));
        }
        String userId = id(request.user);
        JsonObject record = new JsonObject();
        record.addProperty("userId", userId);
        JsonObject keptPreference = new JsonObject();
        keptPreference.add("notificationType", preference.get("notificationType"));
        keptPreference.add("frequency", preference.get("frequency"));
        record.add("notificationPreference", keptPreference);
        JsonObject subscription = new JsonObject();
        JsonObject bulk = new JsonObject();
        bulk.addProperty("id", Long.parseLong(bulkId));
        subscription.add("bulkRequest", bulk);
        JsonObject context = new JsonObject();
        context.add("contextFields", categoryFields(subscriptions.get(0).getAsJsonObject()));
        subscription.add("contextDefinition", context);
        JsonArray kept = new JsonArray();
        kept.add(subscription);
        record.add("subscriptions", kept);
        put(store, userId, record);
        return StubResponse.ok(Envelope.success(record));
    }

    /** Drops every subscribed category of the session user. */
    static StubResponse optOut(Store store, StubRequest request) {
        String userId = id(request.user);
        JsonObject record = stored(store, userId);
        record.getAsJsonArray("subscriptions").get(0).getAsJsonObject()
                .getAsJsonObject("contextDefinition").add("contextFields", new JsonArray());
        put(store, userId, record);
        return StubResponse.ok(Envelope.success());
    }

    /**
     * Body NotificationSubscription {isSubscribed:"Y"/"N", contextDefinition:{contextFields:
     * [{name:"categoryCodes", value}]}, bulkRequest:{id}}: adds or removes that category for the
     * session user.
     */
    static StubResponse newsletter(Store store, StubRequest request) {
        JsonObject body = request.json();
        String isSubscribed = body.has("isSubscribed") ? body.get("isSubscribed").getAsString() : null;
        String bulkId = bulkRequestId(body);
        JsonArray requested = categoryFields(body);
        if (!"Y".equalsIgnoreCase(isSubscribed) && !"N".equalsIgnoreCase(isSubscribed)) {
            return StubResponse.ok(failure(single(message("REQUIRED", "isSubscribed must be Y or N", "isSubscribed"))));
        }
        if (requested.size() == 0) {
            return StubResponse.ok(failure(single(message("REQUIRED", "Category is required", "categoryCodes"))));
        }
        if (bulkId == null || store.find("ActiveNewsletter", "master_Id", bulkId) == null) {
            return StubResponse.ok(failure(single(message("REQUIRED", "Newsletter is required", "bulkRequest"))));
        }
        String userId = id(request.user);
        JsonObject record = stored(store, userId);
        JsonObject subscription = record.getAsJsonArray("subscriptions").get(0).getAsJsonObject();
        JsonObject bulk = new JsonObject();
        bulk.addProperty("id", Long.parseLong(bulkId));
        subscription.add("bulkRequest", bulk);
        JsonArray current = fields(record);
        String code = requested.get(0).getAsJsonObject().get("value").getAsString();
        JsonArray updated = new JsonArray();
        for (JsonElement field : current) {
            if (!code.equalsIgnoreCase(field.getAsJsonObject().get("value").getAsString())) {
                updated.add(field);
            }
        }
        if ("Y".equalsIgnoreCase(isSubscribed)) {
            updated.add(requested.get(0));
        }
        subscription.getAsJsonObject("contextDefinition").add("contextFields", updated);
        put(store, userId, record);
        JsonObject item = body.deepCopy();
        item.addProperty("isSubscribed", isSubscribed.toUpperCase());
        return StubResponse.ok(Envelope.success(item));
    }

    /** The stored settings of the user, or empty ones: no channels, one subscription without categories. */
    static JsonObject stored(Store store, String userId) {
        JsonObject record = userId == null ? null : store.find("subscriptions", "userId", userId);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("userId", userId);
            record.add("notificationPreference", new JsonObject());
            JsonObject subscription = new JsonObject();
            JsonObject context = new JsonObject();
            context.add("contextFields", new JsonArray());
            subscription.add("contextDefinition", context);
            JsonArray subscriptions = new JsonArray();
            subscriptions.add(subscription);
            record.add("subscriptions", subscriptions);
        }
        return record;
    }

    /** Stores the settings and mirrors each category as a NotificationSubscription record. */
    static void put(Store store, String userId, JsonObject record) {
        if (!store.replace("subscriptions", "userId", userId, record)) {
            store.add("subscriptions", record);
        }
        store.remove("NotificationSubscription", "master_UserId", userId);
        JsonObject subscription = record.getAsJsonArray("subscriptions").get(0).getAsJsonObject();
        String bulkId = bulkRequestId(subscription);
        for (JsonElement field : fields(record)) {
            String code = field.getAsJsonObject().get("value").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("master_Id", userId + "-" + code);
            row.addProperty("master_UserId", userId);
            row.addProperty("master_BulkRequest_Id", bulkId);
            row.addProperty("contextDefinition_ContextField_Value", code);
            store.add("NotificationSubscription", row);
        }
    }

    static JsonArray fields(JsonObject record) {
        return record.getAsJsonArray("subscriptions").get(0).getAsJsonObject()
                .getAsJsonObject("contextDefinition").getAsJsonArray("contextFields");
    }

    /** The "categoryCodes" fields with a value of a subscription, without duplicates. */
    static JsonArray categoryFields(JsonObject subscription) {
        JsonArray result = new JsonArray();
        JsonElement context = subscription.get("contextDefinition");
        if (context == null || !context.isJsonObject()) {
            return result;
        }
        JsonElement fields = context.getAsJsonObject().get("contextFields");
        if (fields == null || !fields.isJsonArray()) {
            return result;
        }
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement element : fields.getAsJsonArray()) {
            JsonObject field = element.getAsJsonObject();
            if ("categoryCodes".equals(string(field.get("name"))) && !blank(field.get("value"))
                    && seen.add(field.get("value").getAsString())) {
                JsonObject copy = new JsonObject();
                copy.addProperty("name", "categoryCodes");
                copy.addProperty("value", field.get("value").getAsString());
                result.add(copy);
            }
        }
        return result;
    }

    static String bulkRequestId(JsonObject subscription) {
        JsonElement bulk = subscription.get("bulkRequest");
        if (bulk == null || !bulk.isJsonObject() || blank(bulk.getAsJsonObject().get("id"))) {
            return null;
        }
        return bulk.getAsJsonObject().get("id").getAsBigDecimal().toBigInteger().toString();
    }

    // ---- entity activities

    /** GET ?id=: items = [the stored activity], with its knowledges, reasons, action and e-mails. */
    static StubResponse activity(Store store, StubRequest request) {
        String id = request.param("id");
        JsonObject activity = id == null ? null : store.find("EntityActivity", "id", id);
        if (activity == null) {
            return StubResponse.ok(Envelope.failure("404", "NOT_FOUND", "No activity " + id));
        }
        return StubResponse.ok(Envelope.success(activity));
    }

    /** GET ?id=: the bytes of a stored activity attachment (data/EntityActivityAttachment.json, content in base64). */
    static StubResponse attachment(Store store, StubRequest request) {
        String id = request.param("id");
        JsonObject file = id == null ? null : store.find("EntityActivityAttachment", "id", id);
        if (file == null) {
            return StubResponse.json(404, Envelope.failure("404", "FILE_NOT_FOUND", "No such attachment: " + id));
        }
        String type = file.has("fileType") ? file.get("fileType").getAsString() : "application/octet-stream";
        return StubResponse.bytes(200, type, Base64.getDecoder().decode(file.get("content").getAsString()));
    }

    /** Body {type, criteriaList:[{key: value}]}: the EntityXRef records of that type matching every criterion. */
    static StubResponse xref(Store store, StubRequest request) {
        JsonObject body = request.json();
        String type = string(body.get("type"));
        List<JsonObject> found = store.findAll("EntityXRef", "type", type);
        JsonElement criteria = body.get("criteriaList");
        JsonArray items = new JsonArray();
        for (JsonObject record : found) {
            boolean all = true;
            if (criteria != null && criteria.isJsonArray()) {
                for (JsonElement c : criteria.getAsJsonArray()) {
                    for (java.util.Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) {
                        all &= Store.matches(record.get(e.getKey()), string(e.getValue()));
                    }
                }
            }
            if (all) {
                items.add(record);
            }
        }
        JsonObject envelope = Envelope.success();
        envelope.add("items", items);
        envelope.getAsJsonObject("meta").addProperty("totalRecords", items.size());
        return StubResponse.ok(envelope);
    }

    // ---- helpers

    static String id(JsonObject user) {
        return user == null || !user.has("id") ? null : user.get("id").getAsString();
    }

    static boolean blank(JsonElement value) {
        return value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().trim().isEmpty());
    }

    static String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    static JsonObject message(String code, String shortDesc, String fieldKey) {
        JsonObject m = Envelope.appMessage(code, shortDesc);
        m.addProperty("fieldKey", fieldKey);
        return m;
    }

    static JsonArray single(JsonObject message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        return messages;
    }

    /** FAILURE carrying these app messages. */
    static JsonObject failure(JsonArray messages) {
        JsonObject envelope = Envelope.failure("400", "VALIDATION", "");
        envelope.getAsJsonObject("meta").add("appMessages", messages);
        return envelope;
    }
}
