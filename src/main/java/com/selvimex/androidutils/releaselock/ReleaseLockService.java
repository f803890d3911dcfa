/*
 * Sends the same release-lock request as ReleaseLockIntentService, but as a plain started service.
 * It posts postString to URL through ServiceHandler and clears the release-lock preferences on a
 * non-null response. The request runs inside onStartCommand on the main thread. Any exception is
 * caught and printed, including the one thrown by a null intent. Every path returns
 * START_NOT_STICKY.
 */
package com.selvimex.androidutils.releaselock;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selvimex.syncengine.ServiceHandler;

public class ReleaseLockService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle extras = intent.getExtras();
            if(extras!=null && extras.containsKey("URL") && extras.containsKey("postString")
                    && extras.getString("URL")!=null && extras.getString("postString")!=null){
                ServiceHandler serviceHandler = new ServiceHandler();
                // A null response returns early and keeps the stored preferences.
                if (serviceHandler.processServiceRequest(getApplicationContext(), extras.getString("URL"), "POST", null, extras.getString("postString")) == null) {
                    Log.d("force close","release lock failed in service ");
                    return Service.START_NOT_STICKY;
                }
                // now clear settings
                SharedPreferences sharedPreferences = getSharedPreferences("mize_releaselock_pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
                Log.d("force close","release lock success in service ");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // If the process is killed, the system will not recreate the service for this request.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
