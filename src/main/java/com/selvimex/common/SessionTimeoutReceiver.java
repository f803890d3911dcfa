/*
 * Turns the alarm broadcast set by the session classes into a start of SessionTimeoutService,
 * which performs the actual session check.
 */
package com.selvimex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SessionTimeoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent repeatServiceIntent =
                new Intent(context, SessionTimeoutService.class);
        context.startService(repeatServiceIntent);
    }
}
