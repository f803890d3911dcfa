// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming;

import com.red5pro.streaming.config.R5Configuration;
import com.red5pro.streaming.event.R5ConnectionEvent;
import com.red5pro.streaming.event.R5ConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a data-only connection to a media server: it connects at once, firing CONNECTED
 * and START_STREAMING to its listeners, and fires DISCONNECTED and CLOSE when stopped. Shared
 * objects joined over it reach every client of the same name in this process ({@link R5SharedObject}).
 */
public class R5Connection {
    private final List<R5ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean streaming;

    public R5Connection(R5Configuration configuration) {
    }

    public void addListener(R5ConnectionListener listener) {
        listeners.add(listener);
    }

    public void startDataOnlyStream() {
        streaming = true;
        fire(R5ConnectionEvent.CONNECTED);
        fire(R5ConnectionEvent.START_STREAMING);
    }

    public void stopDataOnlyStream() {
        if (!streaming) {
            return;
        }
        streaming = false;
        fire(R5ConnectionEvent.DISCONNECTED);
        fire(R5ConnectionEvent.CLOSE);
    }

    private void fire(R5ConnectionEvent event) {
        for (R5ConnectionListener listener : listeners) {
            listener.onConnectionEvent(event);
        }
    }
}
