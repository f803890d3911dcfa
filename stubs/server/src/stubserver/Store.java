// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Set;

/**
 * In-memory records by entity name, loaded from every data/*.json file (file name = entity
 * name, content = a JSON array of objects). Also holds sessions and uploaded files.
 * Records handed out are copies; all methods are synchronized.
 */
public final class Store {
    public static final long DEFAULT_SESSION_MAX_AGE = 1800;

    private final Map<String, List<JsonObject>> entities = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A signed-in user's session; expiresAt is epoch millis. */
    public static final class Session {
        public final String token;
        public final String loginId;
        public volatile long expiresAt;

        Session(String token, String loginId, long expiresAt) {
            this.token = token;
            this.loginId = loginId;
            this.expiresAt = expiresAt;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() >= expiresAt;
        }

        /** Whole seconds left, never negative. */
        public long remainingSeconds() {
            return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
        }
    }

    /** Loads every *.json file of dir. */
    public static Store load(Path dir) {
        if (!Files.isDirectory(dir)) {
            throw new IllegalStateException("stub data folder not found: " + dir.toAbsolutePath()
                    + " (set -Dstub.data=<folder>)");
        }
        Store store = new Store();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                String entity = name.substring(0, name.length() - ".json".length());
                JsonElement content = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (!content.isJsonArray()) {
                    throw new IllegalStateException(file + ": expected a JSON array of objects");
                }
                for (JsonElement record : content.getAsJsonArray()) {
                    store.add(entity, record.getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return store;
    }

    // ---- records

    public synchronized Set<String> entities() {
        return new TreeSet<>(entities.keySet());
    }

    /** Copies of all records of the entity (empty when there are none). */
    public synchronized List<JsonObject> list(String entity) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject record : entities.getOrDefault(entity, List.of())) {
            copy.add(record.deepCopy());
        }
        return copy;
    }

    /** Copies of the records whose field matches the value (see {@link #matches}). */
    public synchronized List<JsonObject> findAll(String entity, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : entities.getOrDefault(entity, List.of())) {
            if (matches(record.get(field), value)) {
                found.add(record.deepCopy());
            }
        }
        return found;
    }

    /** A copy of the first record whose field matches the value, or null. */
    public synchronized JsonObject find(String entity, String field, String value) {
        List<JsonObject> found = findAll(entity, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized void add(String entity, JsonObject record) {
        entities.computeIfAbsent(entity, k -> new ArrayList<>()).add(record.deepCopy());
    }

    /** Replaces the first record whose field matches the value; false when none does. */
    public synchronized boolean replace(String entity, String field, String value, JsonObject record) {
        List<JsonObject> records = entities.getOrDefault(entity, List.of());
        for (int i = 0; i < records.size(); i++) {
            if (matches(records.get(i).get(field), value)) {
                records.set(i, record.deepCopy());
                return true;
            }
        }
        return false;
    }

    /** Removes every record whose field matches the value; returns how many. */
    public synchronized int remove(String entity, String field, String value) {
        List<JsonObject> records = entities.getOrDefault(entity, new ArrayList<>());
        int before = records.size();
        records.removeIf(r -> matches(r.get(field), value));
        return before - records.size();
    }

    /**
     * Whether a record's field value matches a wanted value: case-insensitive equality of
     * primitives; a list-valued field matches when one of its elements does.
     */
    public static boolean matches(JsonElement fieldValue, String value) {
        if (fieldValue == null || fieldValue.isJsonNull() || value == null) {
            return false;
        }
        if (fieldValue.isJsonArray()) {
            for (JsonElement element : fieldValue.getAsJsonArray()) {
                if (matches(element, value)) {
                    return true;
                }
            }
            return false;
        }
        return fieldValue.isJsonPrimitive() && fieldValue.getAsString().equalsIgnoreCase(value);
    }

    // ---- sessions

    /** Session length in seconds: appProperties[0].clientProperties.sessionMaxAge, else 1800. */
    public synchronized long sessionMaxAgeSeconds() {
        List<JsonObject> props = entities.getOrDefault("appProperties", List.of());
        if (!props.isEmpty() && props.get(0).has("clientProperties")) {
            JsonElement maxAge = props.get(0).getAsJsonObject("clientProperties").get("sessionMaxAge");
            if (maxAge != null && maxAge.isJsonPrimitive()) {
                try {
                    return Long.parseLong(maxAge.getAsString().trim());
                } catch (NumberFormatException ignored) {
                    // falls back to the default
                }
            }
        }
        return DEFAULT_SESSION_MAX_AGE;
    }

    public synchronized Session createSession(String loginId) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Session session = new Session(token.toString(), loginId,
                System.currentTimeMillis() + sessionMaxAgeSeconds() * 1000);
        sessions.put(session.token, session);
        return session;
    }

    /** The session of the token (it may be expired), or null. */
    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Pushes the session's expiry to now + the session max age. */
    public synchronized void renew(Session session) {
        session.expiresAt = System.currentTimeMillis() + sessionMaxAgeSeconds() * 1000;
    }

    public synchronized void removeSession(String token) {
        sessions.remove(token);
    }

    // ---- blocked devices (data/blockedDevices.json: [{"deviceUID": "..."}])

    public synchronized boolean isDeviceBlocked(String deviceUID) {
        return deviceUID != null && !deviceUID.isEmpty()
                && !findAll("blockedDevices", "deviceUID", deviceUID).isEmpty();
    }

    // ---- uploaded files

    public synchronized void putFile(String generatedFileName, byte[] bytes) {
        files.put(generatedFileName, bytes.clone());
    }

    /** The stored bytes, or null. */
    public synchronized byte[] file(String generatedFileName) {
        byte[] bytes = generatedFileName == null ? null : files.get(generatedFileName);
        return bytes == null ? null : bytes.clone();
    }
}
