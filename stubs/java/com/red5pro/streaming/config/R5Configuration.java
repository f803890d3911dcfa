// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming.config;

import com.red5pro.streaming.R5StreamProtocol;

/** Stand-in: where a connection goes (protocol, host, port, context, buffer time) and the licence key. */
public class R5Configuration {
    private final R5StreamProtocol protocol;
    private final String host;
    private final int port;
    private final String contextName;
    private final float bufferTime;
    private String licenseKey;

    public R5Configuration(R5StreamProtocol protocol, String host, int port, String contextName, float bufferTime) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.contextName = contextName;
        this.bufferTime = bufferTime;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
}
