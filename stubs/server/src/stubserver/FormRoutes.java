// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback (VOC) forms: POST /form/definition/applicableForm (the stored form definition of a
 * category and type, data/formDefinitions.json), POST /catalog/cache/refresh (the entries of the
 * catalogs asked for, data/catalogs.json) and POST /vocForm (checks the required fields of the
 * filled form, stores it in vocForms with an id and code and returns it; a refused one comes back with
 * the messages).
 */
public final class FormRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/form/definition/applicableForm", true, request -> applicableForm(store, request));
        server.route("POST", "/catalog/cache/refresh", true, request -> catalogs(store, request));
        server.route("POST", "/vocForm", true, request -> saveVocForm(store, request));
    }

    /**
     * Body {formCategory, inspectionType}: items[0] = the definition whose formCategory and
     * inspectionType match (case-insensitive); FAILURE NO_FORM when none does.
     */
    static StubResponse applicableForm(Store store, StubRequest request) {
        JsonObject body = request.json();
        String category = string(body.get("formCategory"));
        String type = string(body.get("inspectionType"));
        for (JsonObject definition : store.findAll("formDefinitions", "formCategory", category == null ? "" : category)) {
            if (type == null || Store.matches(definition.get("inspectionType"), type)) {
                return StubResponse.ok(Envelope.success(definition));
            }
        }
        return StubResponse.ok(Envelope.failure("404", "NO_FORM", "No form applies to " + category + " / " + type));
    }

    /**
     * Body {catalogNames:[{catalogName}]} (spaces may come as %20): one item per catalog found,
     * {catalogName, catalogEntryCaches:[{entryCode, entryName}]}; FAILURE when none is known.
     */
    static StubResponse catalogs(Store store, StubRequest request) {
        JsonObject body = request.json();
        List<JsonElement> items = new ArrayList<>();
        if (body.has("catalogNames") && body.get("catalogNames").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("catalogNames")) {
                String name = element.isJsonObject() ? string(element.getAsJsonObject().get("catalogName")) : null;
                if (name == null) {
                    continue;
                }
                JsonObject catalog = store.find("catalogs", "catalogName", name.replace("%20", " ").trim());
                if (catalog != null) {
                    items.add(catalog);
                }
            }
        }
        if (items.isEmpty()) {
            return StubResponse.ok(Envelope.failure("404", "CATALOG_NOT_FOUND", "No such catalog"));
        }
        return StubResponse.ok(Envelope.success(items));
    }

    /**
     * Body: a VocForm. Every required field of formInstance.formDefinition.form left empty (a
     * rating of 0, a check box "N") gives a FAILURE message VAL_REQ with the field's id as fieldKey.
     * Otherwise the form gets an id (when it has none) and status "Submitted" (when it has none),
     * is stored (replacing the one with its id) and returned with SAVE_SUCCESS.
     */
    static StubResponse saveVocForm(Store store, StubRequest request) {
        JsonObject vocForm = request.json();
        JsonObject form = object(object(object(vocForm, "formInstance"), "formDefinition"), "form");
        if (form == null) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_REQUEST", "The form is missing"));
        }
        JsonArray messages = new JsonArray();
        for (JsonObject field : leafFields(form)) {
            if (isRequired(field) && isEmpty(field)) {
                JsonObject message = Envelope.appMessage("VAL_REQ", label(field) + " is required");
                message.addProperty("fieldKey", string(field.get("id")));
                messages.add(message);
            }
        }
        if (messages.size() > 0) {
            JsonObject reply = Envelope.failure("400", "VAL_REQ", "");
            reply.getAsJsonObject("meta").add("appMessages", messages);
            // the record as posted, which the screen shows again with the messages
            reply.getAsJsonArray("items").add(vocForm);
            return StubResponse.ok(reply);
        }
        if (string(vocForm.get("id")) == null) {
            long next = 1;
            for (JsonObject stored : store.list("vocForms")) {
                next = Math.max(next, stored.get("id").getAsLong() + 1);
            }
            vocForm.addProperty("id", next);
        }
        if (string(vocForm.get("code")) == null) {
            vocForm.addProperty("code", "VOC-" + string(vocForm.get("id")));
        }
        if (string(vocForm.get("status")) == null) {
            vocForm.addProperty("status", "Submitted");
        }
        String id = string(vocForm.get("id"));
        JsonObject saved = store.find("vocForms", "id", id);
        if (saved != null) {
            // a saved record keeps its owner, whoever follows it up
            vocForm.add("loginId", saved.get("loginId"));
        } else if (request.user != null && request.user.has("loginId")) {
            vocForm.add("loginId", request.user.get("loginId"));
        }
        if (!store.replace("vocForms", "id", id, vocForm)) {
            store.add("vocForms", vocForm);
        }
        JsonObject reply = Envelope.success(vocForm);
        reply.getAsJsonObject("meta").getAsJsonArray("appMessages")
                .add(Envelope.appMessage("SAVE_SUCCESS", "Thank you for your feedback."));
        return StubResponse.ok(reply);
    }

    /** The fields of the section groups' sections (or the flat fields); a group's children instead of the group. */
    private static List<JsonObject> leafFields(JsonObject form) {
        List<JsonObject> fields = new ArrayList<>();
        if (form.has("sectionGroups") && form.get("sectionGroups").isJsonArray()) {
            for (JsonElement group : form.getAsJsonArray("sectionGroups")) {
                JsonObject g = group.getAsJsonObject();
                if (g.has("sections") && g.get("sections").isJsonArray()) {
                    for (JsonElement section : g.getAsJsonArray("sections")) {
                        addLeaves(section.getAsJsonObject().get("fields"), fields);
                    }
                }
            }
        } else {
            addLeaves(form.get("fields"), fields);
        }
        return fields;
    }

    private static void addLeaves(JsonElement list, List<JsonObject> out) {
        if (list == null || !list.isJsonArray()) {
            return;
        }
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject field = element.getAsJsonObject();
            JsonElement children = field.get("fieldList");
            if (children != null && children.isJsonArray() && children.getAsJsonArray().size() > 0) {
                addLeaves(children, out);
            } else {
                out.add(field);
            }
        }
    }

    private static boolean isRequired(JsonObject field) {
        if (field.has("attrs") && field.get("attrs").isJsonArray()) {
            for (JsonElement attr : field.getAsJsonArray("attrs")) {
                JsonObject a = attr.getAsJsonObject();
                if ("required".equals(string(a.get("name"))) && "Y".equalsIgnoreCase(string(a.get("value")))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isEmpty(JsonObject field) {
        String value = string(field.get("value"));
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        String type = string(field.get("type"));
        if ("rating".equalsIgnoreCase(type)) {
            try {
                return Float.parseFloat(value) == 0f;
            } catch (NumberFormatException e) {
                return true;
            }
        }
        return "checkbox".equalsIgnoreCase(type) && "N".equalsIgnoreCase(value);
    }

    private static String label(JsonObject field) {
        JsonObject label = object(field, "label");
        if (label != null && label.has("intl") && label.getAsJsonArray("intl").size() > 0) {
            String name = string(label.getAsJsonArray("intl").get(0).getAsJsonObject().get("name"));
            if (name != null) {
                return name;
            }
        }
        return "Field " + string(field.get("id"));
    }

    private static JsonObject object(JsonObject parent, String name) {
        return parent != null && parent.has(name) && parent.get(name).isJsonObject() ? parent.getAsJsonObject(name) : null;
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
