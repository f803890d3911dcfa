// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/**
 * Attachment files: POST /attachment/file (multipart, file part "upload") stores the bytes under
 * a generated name; GET /attachment/file?generatedFileName=... (or fileName=...) returns them.
 * Each upload is also recorded in the entity "attachmentFiles" as {fileName, generatedFileName, size}.
 */
public final class AttachmentRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/attachment/file", true, request -> upload(store, request));
        server.route("GET", "/attachment/file", true, request -> download(store, request));
    }

    static StubResponse upload(Store store, StubRequest request) {
        Multipart.Part file = null;
        for (Multipart.Part part : Multipart.parse(request.header("Content-Type"), request.body)) {
            if ("upload".equals(part.name)) {
                file = part;
            }
        }
        if (file == null) {
            return StubResponse.json(400, Envelope.failure("400", "NO_FILE", "No file part named upload"));
        }
        String original = file.fileName == null || file.fileName.isEmpty() ? "file" : file.fileName;
        String generated = UUID.randomUUID().toString().replace("-", "") + "_"
                + original.replaceAll("[^A-Za-z0-9._-]", "_");
        store.putFile(generated, file.data);
        JsonObject item = new JsonObject();
        item.addProperty("fileName", original);
        item.addProperty("generatedFileName", generated);
        JsonObject record = item.deepCopy();
        record.addProperty("size", file.data.length);
        store.add("attachmentFiles", record);
        return StubResponse.ok(Envelope.success(item));
    }

    /** The stored bytes as application/octet-stream; 404 when the name is unknown. */
    static StubResponse download(Store store, StubRequest request) {
        String name = request.query.get("generatedFileName");
        if (name == null) {
            name = request.query.get("fileName");
            if (name != null && store.file(name) == null) {
                // a plain file name: the latest upload of that name
                List<JsonObject> uploads = store.findAll("attachmentFiles", "fileName", name);
                if (!uploads.isEmpty()) {
                    name = uploads.get(uploads.size() - 1).get("generatedFileName").getAsString();
                }
            }
        }
        byte[] bytes = store.file(name);
        if (bytes == null) {
            return StubResponse.json(404, Envelope.failure("404", "FILE_NOT_FOUND", "No such file: " + name));
        }
        return StubResponse.bytes(200, "application/octet-stream", bytes);
    }
}
