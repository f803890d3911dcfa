// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming.event;

/** Stand-in: hears the events of an R5Connection. */
public interface R5ConnectionListener {
    void onConnectionEvent(R5ConnectionEvent event);
}
