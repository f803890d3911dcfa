// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts catalog: GET /partscatalog/tableContents (the catalog's table of contents: each stored BOM item
 * as an item {bomItem}), POST /partscatalog/bomItem/parts (body: a BOM item; answers the stored BOM item
 * with its bomItemToParts) and POST /partscatalog/bomItem/image (body {id, hasAttchmnt, isActive};
 * answers the BOM item with the files of its first attachment, the schematic SVG, as
 * attachmentInfos). BOM items come from data/bomItems.json.
 */
public final class PartsCatalogRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("GET", "/partscatalog/tableContents", true, request -> tableContents(store));
        server.route("POST", "/partscatalog/bomItem/parts", true, request -> parts(store, request));
        server.route("POST", "/partscatalog/bomItem/image", true, request -> image(store, request));
    }

    static StubResponse tableContents(Store store) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject bomItem : store.list("bomItems")) {
            JsonObject item = new JsonObject();
            item.add("bomItem", bomItem);
            items.add(item);
        }
        return StubResponse.ok(Envelope.success(items));
    }

    static StubResponse parts(Store store, StubRequest request) {
        JsonObject bomItem = find(store, request);
        if (bomItem == null) {
            return notFound(request);
        }
        JsonObject item = new JsonObject();
        item.add("id", bomItem.get("id"));
        item.add("code", bomItem.get("code"));
        item.add("name", bomItem.get("name"));
        item.add("bomItemToParts", bomItem.has("bomItemToParts") ? bomItem.get("bomItemToParts") : new JsonArray());
        return StubResponse.ok(Envelope.success(item));
    }

    static StubResponse image(Store store, StubRequest request) {
        JsonObject bomItem = find(store, request);
        if (bomItem == null) {
            return notFound(request);
        }
        String active = request.param("isActive");
        if (active != null && !active.equalsIgnoreCase(string(bomItem.get("isActive")))) {
            return notFound(request);
        }
        JsonArray infos = new JsonArray();
        JsonArray attachments = bomItem.has("attachments") ? bomItem.getAsJsonArray("attachments") : new JsonArray();
        if (attachments.size() > 0 && attachments.get(0).getAsJsonObject().has("attachmentInfos")) {
            infos = attachments.get(0).getAsJsonObject().getAsJsonArray("attachmentInfos");
        }
        JsonObject item = new JsonObject();
        item.add("id", bomItem.get("id"));
        item.add("code", bomItem.get("code"));
        item.add("name", bomItem.get("name"));
        item.add("attachmentInfos", infos);
        item.add("attachments", attachments);
        return StubResponse.ok(Envelope.success(item));
    }

    private static JsonObject find(Store store, StubRequest request) {
        String id = request.param("id");
        return id == null || id.trim().isEmpty() ? null : store.find("bomItems", "id", id.trim());
    }

    private static StubResponse notFound(StubRequest request) {
        return StubResponse.ok(Envelope.failure("404", "BOM_ITEM_NOT_FOUND",
                "No BOM item with id " + request.param("id")));
    }

    private static String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
