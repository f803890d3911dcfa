// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calls of the knowledge center search, items and books. The knowledge items are the records of
 * data/Knowledge.json (search attributes: master_Id, title, content, accessURL, documentTypes,
 * indexProcessType, indexUrl, …); a book's files are those of data/knowledge/{master_Id}/ (served
 * by {@link KnowledgeDocumentRoutes} at /knowledge/…).
 * <ul>
 * <li>POST /generic/searchEntityResults (session), /generic/guestSearch (no login): the items
 * whose title or content holds every keyword, filtered by the EQ/IN conditions, paged by
 * pageIndex (from 1) and pageSize, as rows {attributes:[{name, value}]}; the first row carries
 * the counts of the facetAttrs over all matches.</li>
 * <li>GET /generic/entityDefinition ?entityName= (no login): the entity's definition, as
 * /generic/entitySearch of {@link SearchRoutes} answers it.</li>
 * <li>GET /kb/retrieve ?id= the knowledge item (a guided map with its children); ?path= the
 * attachments and comments of the book holding that page.</li>
 * <li>POST /knowledge/retrieveCachebooks {id}: a pre-signed URL of the book's zip, which
 * GET /kb/cache/{id}.zip?Expires=&amp;Signature= serves while valid.</li>
 * <li>POST /authentication/v1/authenticate (form data, client credentials): an access token.</li>
 * <li>POST /kb/searchFeedback {searchKeyword, rating 1-5, comments}: stores a search rating.</li>
 * </ul>
 */
public final class KnowledgeSearchRoutes implements Routes {
    static final String ENTITY = "Knowledge";
    static final int DEFAULT_PAGE_SIZE = 20;
    static final long URL_VALIDITY_SECONDS = 600;

    private final byte[] signingKey = new byte[32];

    public KnowledgeSearchRoutes() {
        new SecureRandom().nextBytes(signingKey);
    }

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        Path books = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "knowledge");
        server.route("POST", "/generic/searchEntityResults", true, request -> search(store, request));
        server.route("POST", "/generic/guestSearch", false, request -> search(store, request));
        server.route("GET", "/generic/entityDefinition", false, request -> SearchRoutes.entityDefinition(store, request));
        server.route("GET", "/kb/retrieve", true, request -> retrieve(store, books, request));
        server.route("POST", "/knowledge/retrieveCachebooks", true, request -> cacheBook(server, store, books, request));
        server.routePrefix("GET", "/kb/cache/", false, request -> bookZip(books, request));
        server.route("POST", "/authentication/v1/authenticate", false, KnowledgeSearchRoutes::accessToken);
        server.route("POST", "/kb/searchFeedback", true, request -> feedback(store, request));
    }

    // ---- search

    static StubResponse search(Store store, StubRequest request) {
        JsonObject search = request.json();
        String entity = string(search.get("entityName"));
        if (entity == null || entity.isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "entityName is required"));
        }
        JsonArray conditions = search.has("attributes") && search.get("attributes").isJsonArray()
                ? search.getAsJsonArray("attributes") : new JsonArray();
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject record : store.list(entity)) {
            if (matchesAll(record, conditions)) {
                matches.add(record);
            }
        }
        int pageSize = Math.max(1, number(search.get("pageSize"), DEFAULT_PAGE_SIZE));
        int pageIndex = Math.max(1, number(search.get("pageIndex"), 1));
        int from = Math.min(matches.size(), (pageIndex - 1) * pageSize);
        int to = Math.min(matches.size(), from + pageSize);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : matches.subList(from, to)) {
            rows.add(row(record));
        }
        if (!rows.isEmpty() && search.has("facetAttrs") && search.get("facetAttrs").isJsonArray()) {
            rows.get(0).add("facets", facets(matches, search.getAsJsonArray("facetAttrs")));
        }
        return StubResponse.ok(Envelope.success(matches.size(), rows));
    }

    /**
     * Whether the record passes every condition with a value: CONTAINS on search_text (or on a
     * named field) needs each word of the value in the title or content (or in that field); IN
     * needs the field to be one of the comma-separated values; any other condition the whole
     * value, case-insensitive.
     */
    static boolean matchesAll(JsonObject record, JsonArray conditions) {
        for (JsonElement element : conditions) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject condition = element.getAsJsonObject();
            String name = string(condition.get("name"));
            String value = string(condition.get("value"));
            if (name == null || value == null || value.trim().isEmpty()) {
                continue;
            }
            String operator = string(condition.get("condition"));
            if ("CONTAINS".equalsIgnoreCase(operator)) {
                String text = name.equals("search_text")
                        ? text(record.get("title")) + " " + text(record.get("content"))
                        : text(record.get(name));
                for (String word : value.trim().toLowerCase().split("\\s+")) {
                    if (!text.toLowerCase().contains(word.replace("\"", ""))) {
                        return false;
                    }
                }
            } else if ("IN".equalsIgnoreCase(operator)) {
                boolean found = false;
                for (String one : value.split(",")) {
                    found |= Store.matches(record.get(name), one.trim());
                }
                if (!found) {
                    return false;
                }
            } else if (!Store.matches(record.get(name), value.trim())) {
                return false;
            }
        }
        return true;
    }

    /** The record as a result row: each of its plain fields as {name, value}. */
    private static JsonObject row(JsonObject record) {
        JsonArray attributes = new JsonArray();
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                JsonObject attribute = new JsonObject();
                attribute.addProperty("name", field.getKey());
                attribute.addProperty("value", field.getValue().getAsString());
                attributes.add(attribute);
            }
        }
        JsonObject row = new JsonObject();
        row.add("attributes", attributes);
        return row;
    }

    /** For each facet attribute, the number of matches holding each of its values. */
    private static JsonArray facets(List<JsonObject> matches, JsonArray facetAttrs) {
        JsonArray facets = new JsonArray();
        for (JsonElement attr : facetAttrs) {
            String name = attr.getAsString();
            Map<String, Long> counts = new LinkedHashMap<>();
            for (JsonObject record : matches) {
                String value = string(record.get(name));
                if (value != null && !value.isEmpty()) {
                    counts.merge(value, 1L, Long::sum);
                }
            }
            if (counts.isEmpty()) {
                continue;
            }
            JsonObject values = new JsonObject();
            counts.forEach(values::addProperty);
            JsonObject facet = new JsonObject();
            facet.addProperty("name", name);
            facet.add("values", values);
            facets.add(facet);
        }
        return facets;
    }

    // ---- items

    static StubResponse retrieve(Store store, Path books, StubRequest request) throws IOException {
        String id = request.query.get("id");
        if (id != null) {
            JsonObject record = store.find(ENTITY, "master_Id", id);
            if (record == null) {
                return StubResponse.ok(Envelope.failure("404", "NOT_FOUND", "No knowledge item " + id));
            }
            return StubResponse.ok(Envelope.success(item(store, record)));
        }
        String path = request.query.get("path");
        if (path == null || path.isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "id or path is required"));
        }
        for (JsonObject record : store.list(ENTITY)) {
            String bookId = string(record.get("master_Id"));
            Path folder = books.resolve(bookId);
            String page = path.replaceFirst("^.*/knowledge/" + bookId + "/", "");
            if (!page.equals(path) && Files.isRegularFile(folder.resolve(page).normalize())) {
                JsonObject found = store.find(KnowledgeDocumentRoutes.ATTACHMENTS_AND_COMMENTS, "id", bookId);
                JsonObject item = found != null ? found.deepCopy() : new JsonObject();
                item.addProperty("id", Long.parseLong(bookId));
                item.addProperty("title", string(record.get("title")));
                return StubResponse.ok(Envelope.success(item));
            }
        }
        return StubResponse.ok(Envelope.success(List.of()));
    }

    /** A knowledge item as the app reads it, from the stored record. */
    static JsonObject item(Store store, JsonObject record) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Long.parseLong(string(record.get("master_Id"))));
        item.addProperty("title", string(record.get("title")));
        item.addProperty("type", string(record.get("documentTypes")));
        item.addProperty("source", string(record.get("source")));
        item.addProperty("category", string(record.get("category")));
        item.addProperty("accessUrl", string(record.get("accessURL")));
        item.addProperty("indexUrl", string(record.get("indexUrl")));
        JsonObject kcInfo = new JsonObject();
        kcInfo.addProperty("indexProcessType", string(record.get("indexProcessType")));
        kcInfo.addProperty("image3dUrl", string(record.get("image3dUrl")));
        item.add("kcInfo", kcInfo);
        if (record.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement childId : record.getAsJsonArray("children")) {
                JsonObject child = store.find(ENTITY, "master_Id", childId.getAsString());
                if (child != null) {
                    children.add(item(store, child));
                }
            }
            item.add("children", children);
        }
        return item;
    }

    // ---- books

    StubResponse cacheBook(StubServer server, Store store, Path books, StubRequest request) throws GeneralSecurityException {
        String id = request.param("id");
        if (id == null || store.find(ENTITY, "master_Id", id) == null || !Files.isDirectory(books.resolve(id))) {
            return StubResponse.ok(Envelope.failure("404", "NOT_FOUND", "No book " + id));
        }
        long expires = System.currentTimeMillis() / 1000 + URL_VALIDITY_SECONDS;
        JsonObject item = new JsonObject();
        item.addProperty("id", Long.parseLong(id));
        item.addProperty("preSignedUrl", server.url() + "/kb/cache/" + id + ".zip?Expires=" + expires
                + "&Signature=" + sign(id, expires));
        return StubResponse.ok(Envelope.success(item));
    }

    StubResponse bookZip(Path books, StubRequest request) throws IOException, GeneralSecurityException {
        String name = request.path.substring("/kb/cache/".length());
        String id = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        long expires = longNumber(request.query.get("Expires"));
        if (!id.matches("\\d+") || expires < System.currentTimeMillis() / 1000
                || !sign(id, expires).equals(request.query.get("Signature"))) {
            return StubResponse.bytes(403, "text/plain", "Request has expired or its signature does not match".getBytes(StandardCharsets.UTF_8));
        }
        Path folder = books.resolve(id);
        if (!Files.isDirectory(folder)) {
            return StubResponse.bytes(404, "text/plain", "No such book".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return StubResponse.bytes(200, "application/zip", bytes.toByteArray());
    }

    private String sign(String id, long expires) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
        byte[] digest = mac.doFinal((id + ":" + expires).getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    // ---- token and feedback

    static StubResponse accessToken(StubRequest request) {
        String clientId = request.param("client_id");
        if (!"client_credentials".equals(request.param("grant_type")) || clientId == null || clientId.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("developerMessage", "grant_type client_credentials and client_id are required");
            error.addProperty("errorCode", "AUTH-001");
            return StubResponse.json(400, error);
        }
        byte[] token = new byte[24];
        new SecureRandom().nextBytes(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", Base64.getUrlEncoder().withoutPadding().encodeToString(token));
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3599);
        return StubResponse.ok(answer);
    }

    static StubResponse feedback(Store store, StubRequest request) {
        JsonObject feedback = request.json();
        String keyword = string(feedback.get("searchKeyword"));
        int rating = number(feedback.get("rating"), 0);
        if (keyword == null || keyword.trim().isEmpty() || rating < 1 || rating > 5) {
            return StubResponse.ok(Envelope.failure("400", "INVALID_FEEDBACK", "Give the search a rating from 1 to 5"));
        }
        feedback.addProperty("loginId", request.session.loginId);
        store.add("SearchFeedback", feedback);
        return StubResponse.ok(Envelope.success(feedback));
    }

    // ---- helpers

    private static String text(JsonElement element) {
        String s = string(element);
        return s == null ? "" : s;
    }

    private static String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static int number(Object value, int fallback) {
        try {
            if (value instanceof JsonElement) {
                JsonElement element = (JsonElement) value;
                return element.isJsonPrimitive() ? Integer.parseInt(element.getAsString().trim()) : fallback;
            }
            return value == null ? fallback : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long longNumber(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
