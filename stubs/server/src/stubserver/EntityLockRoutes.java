// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The dynamic record screens: the record lock (POST /entityLock/acquire, POST /entityLock/release,
 * GET /entityLock) and saving a record (POST /entity/save). Locks are records of "entityLocks"
 * (seed data/entityLocks.json): {entityType, entityCode, lockedByUser, lockedByUserId}, keyed by id
 * "entityType:code"; saved service orders go to "serviceOrders", other saved records to
 * "savedEntities" as {entityType, code, entity} with the same id.
 */
public final class EntityLockRoutes implements Routes {

    static final String LOCKS = "entityLocks";
    static final String SAVED = "savedEntities";
    static final String ORDERS = "serviceOrders";
    static final String SERVICE_ORDER = "ServiceOrder";

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        server.route("POST", "/entityLock/acquire", true, request -> acquire(store, request));
        server.route("POST", "/entityLock/release", true, request -> release(store, request));
        server.route("GET", "/entityLock", true, request -> {
            JsonObject lock = findLock(store, request.param("entityType"), request.param("entityCode"));
            return StubResponse.ok(lock == null ? Envelope.success() : Envelope.success(lock));
        });
        server.route("POST", "/entity/save", true, request -> save(store, request));
    }

    /**
     * Body {entityType, entityCode[, forceLock:"Y"]}. Free, or held by the caller: the caller holds
     * it, SUCCESS items[0] = the lock. Held by another user: FAILURE ENTITY_LOCKED with items[0] =
     * that user's lock, unless forceLock takes it over.
     */
    static StubResponse acquire(Store store, StubRequest request) {
        String type = request.param("entityType");
        String code = request.param("entityCode");
        if (type == null || code == null || code.isEmpty()) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "entityType and entityCode are required"));
        }
        String me = request.session.loginId;
        synchronized (store) {
            JsonObject lock = findLock(store, type, code);
            if (lock != null && !me.equals(lock.get("lockedByUser").getAsString())
                    && !"Y".equalsIgnoreCase(request.param("forceLock"))) {
                JsonObject reply = Envelope.failure("409", "ENTITY_LOCKED",
                        "Record is locked by " + lock.get("lockedByUser").getAsString());
                reply.getAsJsonArray("items").add(lock);
                return StubResponse.ok(reply);
            }
            removeLock(store, type, code);
            JsonObject mine = new JsonObject();
            mine.addProperty("id", type + ":" + code);
            mine.addProperty("entityType", type);
            mine.addProperty("entityCode", code);
            mine.addProperty("lockedByUser", me);
            JsonObject user = store.find("users", "loginId", me);
            mine.addProperty("lockedByUserId", user == null ? "" : string(user.get("id")));
            store.add(LOCKS, mine);
            return StubResponse.ok(Envelope.success(mine));
        }
    }

    /** Body {entityType, entityCode}. Only the holder releases: SUCCESS; another user's lock: FAILURE NOT_LOCK_HOLDER. */
    static StubResponse release(Store store, StubRequest request) {
        String type = request.param("entityType");
        String code = request.param("entityCode");
        synchronized (store) {
            JsonObject lock = findLock(store, type, code);
            if (lock != null && !request.session.loginId.equals(lock.get("lockedByUser").getAsString())) {
                return StubResponse.ok(Envelope.failure("403", "NOT_LOCK_HOLDER",
                        "Record is locked by " + lock.get("lockedByUser").getAsString()));
            }
            removeLock(store, type, code);
            return StubResponse.ok(Envelope.success());
        }
    }

    /**
     * Body {entityType, entity}. A ServiceOrder goes to the service orders the inbox lists
     * ("serviceOrders") under its entityCode: one without an entityCode is new, gets the next
     * "SO-" code and belongs to the caller; a known one is replaced, keeping its id and owner.
     * Another type's entity must have a code and goes to "savedEntities" (replacing one with the
     * same type and code). A record locked by another user is refused (ENTITY_LOCKED). Answered
     * with items[0] = the stored entity.
     */
    static StubResponse save(Store store, StubRequest request) {
        JsonObject body = request.json();
        JsonElement entity = body == null ? null : body.get("entity");
        String type = request.param("entityType");
        boolean order = SERVICE_ORDER.equals(type);
        if (type == null || entity == null || !entity.isJsonObject() || !(order || entity.getAsJsonObject().has("code"))) {
            return StubResponse.json(400, Envelope.failure("400", "INVALID_REQUEST", "entityType and an entity with a code are required"));
        }
        String code = string(entity.getAsJsonObject().get(order ? "entityCode" : "code"));
        synchronized (store) {
            JsonObject lock = findLock(store, type, code);
            if (lock != null && !request.session.loginId.equals(lock.get("lockedByUser").getAsString())) {
                return StubResponse.ok(Envelope.failure("409", "ENTITY_LOCKED",
                        "Record is locked by " + lock.get("lockedByUser").getAsString()));
            }
            if (order) {
                return saveOrder(store, request.session.loginId, entity.getAsJsonObject(), code);
            }
            for (JsonObject saved : store.findAll(SAVED, "entityType", type)) {
                if (code.equals(saved.get("code").getAsString())) {
                    store.remove(SAVED, "id", saved.get("id").getAsString());
                }
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", type + ":" + code);
            record.addProperty("entityType", type);
            record.addProperty("code", code);
            record.add("entity", entity);
            store.add(SAVED, record);
            return StubResponse.ok(Envelope.success(entity));
        }
    }

    private static StubResponse saveOrder(Store store, String loginId, JsonObject order, String code) {
        if (code.isEmpty()) {
            int last = 1000;
            for (JsonObject stored : store.list(ORDERS)) {
                String known = string(stored.get("entityCode"));
                if (known.matches("SO-\\d+")) {
                    last = Math.max(last, Integer.parseInt(known.substring(3)));
                }
            }
            code = "SO-" + (last + 1);
            order.addProperty("id", code);
            order.addProperty("entityCode", code);
            order.addProperty("entityType", SERVICE_ORDER);
            order.addProperty("loginId", loginId);
            if (string(order.get("entityStatus")).isEmpty()) {
                order.addProperty("entityStatus", "Open");
            }
            store.add(ORDERS, order);
        } else {
            JsonObject stored = store.find(ORDERS, "entityCode", code);
            if (stored == null) {
                return StubResponse.ok(Envelope.failure("404", "RECORD_NOT_FOUND", "No service order " + code));
            }
            order.add("id", stored.get("id"));
            order.add("loginId", stored.get("loginId"));
            store.replace(ORDERS, "entityCode", code, order);
        }
        return StubResponse.ok(Envelope.success(order));
    }

    private static String string(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject findLock(Store store, String type, String code) {
        if (type == null || code == null) {
            return null;
        }
        for (JsonObject lock : store.findAll(LOCKS, "entityType", type)) {
            if (code.equals(lock.get("entityCode").getAsString())) {
                return lock;
            }
        }
        return null;
    }

    private static void removeLock(Store store, String type, String code) {
        JsonObject lock = findLock(store, type, code);
        if (lock != null) {
            store.remove(LOCKS, "id", lock.get("id").getAsString());
        }
    }
}
