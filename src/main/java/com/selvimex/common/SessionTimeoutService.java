/*
 * Asks the server for the remaining session time on the IntentService worker thread and keeps a
 * polling loop going with SessionTimeoutReceiver and SessionTimeoutDialogActivity. When the time
 * left is near the warning window, it opens the dialog. Otherwise it sets an exact alarm for when
 * the window begins, and that alarm's broadcast brings control back here through the receiver.
 */
package com.selvimex.common;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.domain.MizeResponse;
import com.selvimex.syncengine.ServiceHandler;

import java.util.Calendar;

import models.SessionResponse;

/**
 * Checks the remaining session time and either shows the renew dialog
 * or schedules the next check.
 */
public class SessionTimeoutService extends IntentService {
    public SessionTimeoutService() {
        super("SessionTimeoutService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        ServiceHandler handler = new ServiceHandler();

        // Warning window in seconds; a non-numeric setting throws here, outside the try, ending
        // this run without scheduling anything.
        long minimumSessionTimeOut= Long.parseLong(AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().
                getMinimumSessionTimeInSeconds());

        // A blocking call, made on the worker thread that onHandleIntent already runs on.
        MizeResponse result = handler.processServiceRequest("/sessionTime", "GET",
                null,"");

        if (result != null) {
            try {
                if (result.getMeta() != null) {

                    // A null status throws and is caught below, so nothing is scheduled.
                    if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        // Only the first item is read; an empty list throws and is caught, leaving
                        // no further check scheduled.
                        String jsonString = result.getItems().get(0).toString();
                        SessionResponse sessionResponse = new Gson().fromJson(jsonString, SessionResponse.class);
                        if(sessionResponse!=null){
                            // A 20-second tolerance on both sides of the window: with a 60-second
                            // window, 40 to 80 seconds remaining opens the dialog, while 300
                            // seconds schedules another check.
                            if ((sessionResponse.getSessionTimeoutInSeconds()>= (minimumSessionTimeOut - 20L) ) &&
                                    (sessionResponse.getSessionTimeoutInSeconds() <= (minimumSessionTimeOut+ 20L))) {
                                Intent alert=  new Intent(SessionTimeoutService.this, SessionTimeoutDialogActivity.class);
                                // A service is not an activity context, so the new activity needs
                                // its own task.
                                alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(alert);
                            } else {
                                // Below the tolerance, for example 30 seconds with a 60-second
                                // window, the delay computed there is negative and no alarm is
                                // set.
                                initiateSessionTimer(sessionResponse.getSessionTimeoutInSeconds());
                            }
                        }
                    }

                }
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    private void initiateSessionTimer(long remainingTimeInSecond) {
        if (AppPropertiesHolder.getInstance() != null &&
                AppPropertiesHolder.getInstance().getAppProperties() != null &&
                AppPropertiesHolder.getInstance().getAppProperties().getClientProperties() != null &&
                AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getSessionMaxAge() != null &&
                AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getMinimumSessionTimeInSeconds() != null) {
            // Delay in seconds: the remaining time minus the warning window, so the next check
            // comes when the window starts. For example, 300 - 60 = 240.
            long sessionMins = remainingTimeInSecond - Long.parseLong(AppPropertiesHolder.getInstance().getAppProperties().
                    getClientProperties().getMinimumSessionTimeInSeconds());
            Log.i("Jordan", "SessionTimeoutService :: renewing Timer: " + sessionMins);
            sessionMins *= 1000;

            // Zero or negative delays skip scheduling, which ends the polling chain until
            // something else sets an alarm.
            if (sessionMins > 0) {
                Intent intent = new Intent(this, SessionTimeoutReceiver.class);
                // Matches the PendingIntent built in SessionTimeoutDialogActivity, so a new alarm
                // replaces any pending one.
                PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.setExact(AlarmManager.RTC_WAKEUP, (Calendar.getInstance().getTimeInMillis() + sessionMins), sender);
            }
        }
    }
}
