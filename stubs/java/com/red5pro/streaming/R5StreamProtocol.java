// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming;

/** Stand-in: the stream protocols of a configuration. */
public enum R5StreamProtocol {
    RTSP
}
