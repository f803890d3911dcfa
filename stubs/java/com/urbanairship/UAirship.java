// Stand-in for Urban Airship's UAirship (push notifications), which is not served: take-off gives a push manager
// with a channel id made on this device; nothing is sent or received.
package com.urbanairship;

import android.app.Application;

import java.util.UUID;

/** The push service's entry point: take-off, then the shared instance and its push manager. */
public class UAirship {

    private static UAirship shared;
    private final PushManager pushManager = new PushManager();

    public static synchronized void takeOff(Application application) {
        if (shared == null) {
            shared = new UAirship();
        }
    }

    public static UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    /** The push settings of this device. */
    public static class PushManager {
        private final String channelId = UUID.randomUUID().toString();

        public String getChannelId() {
            return channelId;
        }
    }
}
