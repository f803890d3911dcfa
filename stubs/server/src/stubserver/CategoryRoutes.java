// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Product category information: GET /productCategory/info?id= answers items[0] = the stored
 * category of data/ProductCategory.json with that id (or category code).
 */
public final class CategoryRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("GET", "/productCategory/info", true, request -> info(store, request));
    }

    static StubResponse info(Store store, StubRequest request) {
        String id = request.param("id");
        if (id == null || id.trim().isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "id is required"));
        }
        JsonObject category = store.find("ProductCategory", "id", id.trim());
        if (category == null) {
            category = store.find("ProductCategory", "categoryCode", id.trim());
        }
        if (category == null) {
            return StubResponse.ok(Envelope.failure("404", "NOT_FOUND", "No product category " + id));
        }
        return StubResponse.ok(Envelope.success(category));
    }
}
