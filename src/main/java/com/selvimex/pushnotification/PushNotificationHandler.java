/*
 * Holds one instance created eagerly; doTakeOff passes the Application to UAirship.takeOff, so it
 * needs the application object rather than an activity.
 */
package com.selvimex.pushnotification;

import android.app.Application;

import com.urbanairship.UAirship;

/**
 * Starts the push-notification service (Urban Airship) for the app.
 */
public class PushNotificationHandler {

    private static final PushNotificationHandler instance = new PushNotificationHandler();

    public static PushNotificationHandler getInstance() {
        return instance;
    }

    public void doTakeOff(Application application) {
        UAirship.takeOff(application);
    }
}
