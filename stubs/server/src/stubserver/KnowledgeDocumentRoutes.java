// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.List;

/**
 * Calls of the knowledge document viewer:
 * GET /kb/retrieve/{id} — the item's attachments and comments (entity "KCAttachmentsAndComments");
 * POST /kb/attachmentsAndComments/save {id, comments:[…], attachments:[…]} — appends them;
 * POST /vocsummary/visit — counts a visit in "VocSummary"; POST /useractionlog/save — stores the
 * log in "UserActionLog" (the feedback form's /form/definition/applicableForm is FormRoutes');
 * GET /knowledge/… — the document pages and the files they link,
 * served from the data folder's knowledge/ files; GET /media/… — public media files (media/).
 * Attachment files listed in "attachmentSeedFiles" {generatedFileName, text} are stored at
 * start for /attachment/file.
 */
public final class KnowledgeDocumentRoutes implements Routes {
    static final String ATTACHMENTS_AND_COMMENTS = "KCAttachmentsAndComments";

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        for (JsonObject seed : store.list("attachmentSeedFiles")) {
            store.putFile(seed.get("generatedFileName").getAsString(),
                    seed.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        server.routePrefix("GET", "/kb/retrieve/", true, request -> retrieve(store, request));
        server.route("POST", "/kb/attachmentsAndComments/save", true, request -> save(store, request));
        server.route("POST", "/vocsummary/visit", true, request -> visit(store, request));
        server.route("POST", "/useractionlog/save", true, request -> actionLog(store, request));
        Path pages = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "knowledge");
        server.routePrefix("GET", "/knowledge/", true, request -> page(pages, "/knowledge/", request));
        Path media = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "media");
        server.routePrefix("GET", "/media/", false, request -> page(media, "/media/", request));
    }

    /** SUCCESS with the item's record, or with no items when the item has none. */
    static StubResponse retrieve(Store store, StubRequest request) {
        String id = request.path.substring("/kb/retrieve/".length());
        JsonObject record = store.find(ATTACHMENTS_AND_COMMENTS, "id", id);
        return StubResponse.ok(record == null ? Envelope.success(List.of()) : Envelope.success(record));
    }

    static StubResponse save(Store store, StubRequest request) {
        JsonObject body = request.json();
        String id = FavouriteRoutes.string(body.get("id"));
        JsonArray comments = array(body, "comments");
        JsonArray attachments = array(body, "attachments");
        if (id == null || id.isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "id is required"));
        }
        if (comments.size() == 0 && attachments.size() == 0) {
            return StubResponse.json(400, Envelope.failure("400", "NOTHING_TO_SAVE", "Add a comment or an attachment"));
        }
        JsonObject record = store.find(ATTACHMENTS_AND_COMMENTS, "id", id);
        boolean existed = record != null;
        if (!existed) {
            record = new JsonObject();
            record.addProperty("id", id);
            record.add("attachments", new JsonArray());
            record.add("comments", new JsonArray());
        }
        for (JsonElement element : comments) {
            JsonObject comment = element.getAsJsonObject();
            String text = FavouriteRoutes.string(comment.get("comment"));
            if (text == null || text.trim().isEmpty()) {
                return StubResponse.json(400, Envelope.failure("400", "EMPTY_COMMENT", "A comment needs text"));
            }
            comment.addProperty("id", record.getAsJsonArray("comments").size() + 1);
            comment.addProperty("createdBy", request.session.loginId);
            comment.addProperty("createdDate", Instant.now().toString());
            record.getAsJsonArray("comments").add(comment);
        }
        for (JsonElement element : attachments) {
            JsonObject attachment = element.getAsJsonObject();
            if (store.file(FavouriteRoutes.string(attachment.get("url"))) == null) {
                return StubResponse.json(400, Envelope.failure("400", "FILE_NOT_FOUND", "Upload the file first"));
            }
            record.getAsJsonArray("attachments").add(attachment);
        }
        if (existed) {
            store.replace(ATTACHMENTS_AND_COMMENTS, "id", id, record);
        } else {
            store.add(ATTACHMENTS_AND_COMMENTS, record);
        }
        return StubResponse.ok(Envelope.success(record));
    }

    /** Counts the visit and returns the item's summary. */
    static StubResponse visit(Store store, StubRequest request) {
        String entityId = request.param("entityId");
        String entityType = request.param("entityType");
        if (entityId == null || entityType == null) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "entityId and entityType are required"));
        }
        JsonObject summary = store.find("VocSummary", "entityId", entityId);
        boolean existed = summary != null;
        if (!existed) {
            summary = new JsonObject();
            if (entityId.matches("\\d+")) {
                summary.addProperty("entityId", Long.parseLong(entityId));
            } else {
                summary.addProperty("entityId", entityId);
            }
            summary.addProperty("entityType", entityType);
            summary.addProperty("entityCategory", request.param("entityCategory"));
            summary.addProperty("entityCode", request.param("entityCode"));
            summary.addProperty("noOfVisits", 0);
            summary.addProperty("noOfRatings", 0);
            summary.addProperty("totalRating", 0);
        }
        summary.addProperty("noOfVisits", summary.get("noOfVisits").getAsLong() + 1);
        if (existed) {
            store.replace("VocSummary", "entityId", entityId, summary);
        } else {
            store.add("VocSummary", summary);
        }
        return StubResponse.ok(Envelope.success(summary));
    }

    static StubResponse actionLog(Store store, StubRequest request) {
        JsonObject log = request.json();
        for (String field : new String[]{"actionCategory", "actionType", "entityType"}) {
            if (FavouriteRoutes.string(log.get(field)) == null) {
                return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", field + " is required"));
            }
        }
        log.addProperty("loginId", request.session.loginId);
        log.addProperty("actionDate", Instant.now().toString());
        store.add("UserActionLog", log);
        return StubResponse.ok(Envelope.success(log));
    }

    /** The file under knowledge/ named by the rest of the path, typed by its extension. */
    static StubResponse page(Path folder, String prefix, StubRequest request) throws IOException {
        Path file = folder.resolve(request.path.substring(prefix.length())).normalize();
        if (!file.startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
            return StubResponse.json(404, Envelope.failure("404", "FILE_NOT_FOUND", "No such document: " + request.path));
        }
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".css") ? "text/css"
                : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".svg") ? "image/svg+xml"
                : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".3gp") ? "video/3gpp"
                : name.endsWith(".txt") ? "text/plain"
                : "application/octet-stream";
        return StubResponse.bytes(200, type, Files.readAllBytes(file));
    }

    private static JsonArray array(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonArray() ? body.getAsJsonArray(name) : new JsonArray();
    }
}
