// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming.event;

/** Stand-in: the connection events a listener hears, each with its numeric value. */
public enum R5ConnectionEvent {
    CONNECTED(0),
    DISCONNECTED(1),
    START_STREAMING(3),
    CLOSE(6);

    private final int value;

    R5ConnectionEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
