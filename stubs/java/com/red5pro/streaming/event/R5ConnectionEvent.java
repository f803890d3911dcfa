// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming.event;

/** Stand-in: the connection events a listener hears, each with its own number. */
public enum R5ConnectionEvent {
    CONNECTED,
    DISCONNECTED,
    START_STREAMING,
    CLOSE;

    public int value() {
        return ordinal();
    }
}
