// Stand-in for the Red5 Pro Android streaming SDK (com.red5pro.streaming), which is not served:
// only the members the app calls, with no media.
package com.red5pro.streaming.config;

import com.red5pro.streaming.R5StreamProtocol;

/** Stand-in: where a connection goes and the licence key; the data-only connection here reads none of it. */
public class R5Configuration {

    public R5Configuration(R5StreamProtocol protocol, String host, int port, String contextName, float bufferTime) {
    }

    public void setLicenseKey(String licenseKey) {
    }
}
