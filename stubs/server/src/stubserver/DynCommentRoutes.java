// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The dynamic record screens' comments: POST /entityActivity/delete?activityType=COMMENT with an
 * activity whose "comments" are the ones to delete. Comments are records of "entityComments" (seed
 * data/entityComments.json): {id, activityId, comments, createdByUser, createdDate}. Only the
 * author (the signed-in user's name) may delete a comment.
 */
public final class DynCommentRoutes implements Routes {

    static final String COMMENTS = "entityComments";

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/entityActivity/delete", true, request -> delete(store, request));
    }

    static StubResponse delete(Store store, StubRequest request) {
        if (!"COMMENT".equalsIgnoreCase(request.query.get("activityType"))) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_ACTIVITY_TYPE", "Only comments can be deleted"));
        }
        JsonElement comments = request.json().get("comments");
        if (comments == null || !comments.isJsonArray() || ((JsonArray) comments).size() == 0) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_REQUEST", "No comment to delete"));
        }
        String me = request.user.get("name").getAsString();
        synchronized (store) {
            for (JsonElement element : (JsonArray) comments) {
                String id = element.getAsJsonObject().get("id").getAsString();
                JsonObject stored = store.find(COMMENTS, "id", id);
                if (stored == null) {
                    return StubResponse.ok(Envelope.failure("404", "COMMENT_NOT_FOUND", "Comment " + id + " not found"));
                }
                if (!me.equalsIgnoreCase(stored.get("createdByUser").getAsString())) {
                    return StubResponse.ok(Envelope.failure("400", "NOT_COMMENT_AUTHOR", "Only the author can delete a comment"));
                }
            }
            for (JsonElement element : (JsonArray) comments) {
                store.remove(COMMENTS, "id", element.getAsJsonObject().get("id").getAsString());
            }
        }
        return StubResponse.ok(Envelope.success());
    }
}
