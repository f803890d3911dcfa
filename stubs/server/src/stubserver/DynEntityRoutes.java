// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The dynamic forms' business entities, contacts and products. Business entities are records of
 * "businessEntities" (seed data/businessEntities.json): {code, typeCode, intl:[{name}], parentBE,
 * beContact}; contacts go to "beContacts"; products are "products" (seed data/products.json):
 * {id, model, name, brand, category}.
 * <ul>
 * <li>GET /businessentity?code=&amp;typeCode=: the entity with that code (and type, when given).</li>
 * <li>POST /businessentity (a dealer), POST /customerBE/save (a customer, optional parentBE
 * {code, typeCode} that must exist), POST /beContact/save (a contact): the name (intl[0].name,
 * or firstName for a contact) is required (FAILURE VALIDATION_ERROR with the field key); a
 * record without a code gets one; stored, replacing one with the same code; items[0] = it.</li>
 * <li>POST /businessentity/resolve (a lookup's on-selection call, body = the record): each object
 * of the record whose code is a stored business entity's takes that entity's fields; items[0] =
 * the record.</li>
 * <li>GET /product?id= and GET /product/info?model=: the product.</li>
 * </ul>
 */
public final class DynEntityRoutes implements Routes {

    static final String ENTITIES = "businessEntities";
    static final String CONTACTS = "beContacts";
    static final String PRODUCTS = "products";

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("GET", "/businessentity", true, request -> retrieve(store, request));
        server.route("POST", "/businessentity", true, request -> saveEntity(store, request, "dealer", "BE-"));
        server.route("POST", "/customerBE/save", true, request -> saveEntity(store, request, "customer", "CU-"));
        server.route("POST", "/beContact/save", true, request -> saveContact(store, request));
        server.route("POST", "/businessentity/resolve", true, request -> resolve(store, request));
        server.route("GET", "/product", true, request -> product(store, "id", request.param("id")));
        server.route("GET", "/product/info", true, request -> product(store, "model", request.param("model")));
    }

    static StubResponse retrieve(Store store, StubRequest request) {
        String code = request.param("code");
        String type = request.param("typeCode");
        for (JsonObject entity : store.findAll(ENTITIES, "code", code == null ? "" : code)) {
            if (type == null || type.isEmpty() || Store.matches(entity.get("typeCode"), type)) {
                return StubResponse.ok(Envelope.success(entity));
            }
        }
        return StubResponse.ok(Envelope.failure("404", "BUSINESS_ENTITY_NOT_FOUND", "No business entity " + code));
    }

    static StubResponse resolve(Store store, StubRequest request) {
        JsonObject record = request.json();
        for (String key : record.keySet()) {
            JsonElement value = record.get(key);
            JsonElement code = value.isJsonObject() ? value.getAsJsonObject().get("code") : null;
            JsonObject entity = code != null && code.isJsonPrimitive() ? store.find(ENTITIES, "code", code.getAsString()) : null;
            if (entity != null) {
                for (String field : entity.keySet()) {
                    value.getAsJsonObject().add(field, entity.get(field).deepCopy());
                }
            }
        }
        return StubResponse.ok(Envelope.success(record));
    }

    static StubResponse saveEntity(Store store, StubRequest request, String typeCode, String prefix) {
        JsonObject entity = request.json();
        if (isBlank(intlName(entity))) {
            return invalid("intl[0].name", "Name: Value is required");
        }
        if (entity.has("typeCode") && !typeCode.equalsIgnoreCase(entity.get("typeCode").getAsString())) {
            return invalid("typeCode", "Type must be " + typeCode);
        }
        JsonElement parent = entity.get("parentBE");
        if (parent != null && parent.isJsonObject() && parent.getAsJsonObject().has("code")
                && store.find(ENTITIES, "code", parent.getAsJsonObject().get("code").getAsString()) == null) {
            return invalid("parentBE.code", "Parent business entity not found");
        }
        entity.addProperty("typeCode", typeCode);
        return store(store, ENTITIES, entity, prefix);
    }

    static StubResponse saveContact(Store store, StubRequest request) {
        JsonObject contact = request.json();
        String name = contact.has("firstName") && contact.get("firstName").isJsonPrimitive()
                ? contact.get("firstName").getAsString() : intlName(contact);
        if (isBlank(name)) {
            return invalid(contact.has("firstName") ? "firstName" : "intl[0].name", "Name: Value is required");
        }
        return store(store, CONTACTS, contact, "CT-");
    }

    private static StubResponse store(Store store, String entity, JsonObject record, String prefix) {
        synchronized (store) {
            if (!record.has("code") || isBlank(record.get("code").getAsString())) {
                record.addProperty("code", prefix + (store.list(entity).size() + 1));
            }
            String code = record.get("code").getAsString();
            if (!store.replace(entity, "code", code, record)) {
                store.add(entity, record);
            }
        }
        return StubResponse.ok(Envelope.success(record));
    }

    static StubResponse product(Store store, String field, String value) {
        JsonObject product = value == null ? null : store.find(PRODUCTS, field, value);
        return StubResponse.ok(product == null
                ? Envelope.failure("404", "PRODUCT_NOT_FOUND", "No product " + value) : Envelope.success(product));
    }

    private static StubResponse invalid(String fieldKey, String message) {
        JsonObject reply = Envelope.failure("400", "VALIDATION_ERROR", message);
        JsonArray messages = reply.getAsJsonObject("meta").getAsJsonArray("appMessages");
        messages.get(0).getAsJsonObject().addProperty("fieldKey", fieldKey);
        return StubResponse.ok(reply);
    }

    private static String intlName(JsonObject record) {
        JsonElement intl = record.get("intl");
        if (intl == null || !intl.isJsonArray() || intl.getAsJsonArray().size() == 0
                || !intl.getAsJsonArray().get(0).isJsonObject()) {
            return null;
        }
        JsonElement name = intl.getAsJsonArray().get(0).getAsJsonObject().get("name");
        return name != null && name.isJsonPrimitive() ? name.getAsString() : null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
