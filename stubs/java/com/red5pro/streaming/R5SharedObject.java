// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a remote shared object: every object of one name in this process is a client of
 * the same channel. {@link #send} calls the named method (e.g. messageTransmit(JSONObject)) on the
 * {@link #client} of every object joined to that name, the sender's included, as the server
 * would. The first send also tells the sender's client onSharedObjectConnect(JSONObject), the
 * join's acknowledgement.
 */
public class R5SharedObject {
    private static final Map<String, List<R5SharedObject>> CHANNELS = new HashMap<>();

    /** The object whose methods receive this shared object's calls. */
    public Object client;

    private final String name;
    private final R5Connection connection;
    private boolean acknowledged;

    public R5SharedObject(String name, R5Connection connection) {
        this.name = name;
        this.connection = connection;
        synchronized (CHANNELS) {
            CHANNELS.computeIfAbsent(name, k -> new ArrayList<>()).add(this);
        }
    }

    public String getName() {
        return name;
    }

    /** Delivers the message to every client joined to this object's name. */
    public void send(String method, JSONObject message) {
        List<R5SharedObject> peers;
        synchronized (CHANNELS) {
            if (!CHANNELS.getOrDefault(name, new ArrayList<>()).contains(this)) {
                return;
            }
            peers = new ArrayList<>(CHANNELS.get(name));
        }
        if (!acknowledged) {
            acknowledged = true;
            call(client, "onSharedObjectConnect", new JSONObject());
        }
        for (R5SharedObject peer : peers) {
            try {
                call(peer.client, method, new JSONObject(message.toString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** Leaves the channel; later sends of this object go nowhere. */
    public void close() {
        synchronized (CHANNELS) {
            List<R5SharedObject> joined = CHANNELS.get(name);
            if (joined != null) {
                joined.remove(this);
                if (joined.isEmpty()) {
                    CHANNELS.remove(name);
                }
            }
        }
    }

    /** How many objects are joined to the name (0 when none). */
    public static int clientCount(String name) {
        synchronized (CHANNELS) {
            List<R5SharedObject> joined = CHANNELS.get(name);
            return joined == null ? 0 : joined.size();
        }
    }

    private static void call(Object target, String method, JSONObject argument) {
        if (target == null) {
            return;
        }
        try {
            Method handler = target.getClass().getMethod(method, JSONObject.class);
            handler.invoke(target, argument);
        } catch (NoSuchMethodException e) {
            // a client without the method ignores the call, as with the SDK
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
