/*
 * Performs the lock release as queued JobIntentService work. It posts the intent's postString to
 * its URL through ServiceHandler. When a response comes back, it clears the release-lock
 * SharedPreferences. Work arrives through enqueWork, which ForceAppCloseReceiver calls.
 * onHandleWork runs on a background thread, so the blocking request and commit stay off the main
 * thread.
 */
package com.selvimex.androidutils.releaselock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.selvimex.domain.MizeResponse;
import com.selvimex.syncengine.ServiceHandler;

public class ReleaseLockIntentService extends JobIntentService {
    /**
     * JobIntentService needs the same job id on every enqueue for this class.
     */
    private static final int JOB_ID = 2021;
    MizeResponse mizeResponse;
    ServiceHandler serviceHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceHandler = new ServiceHandler();
        Log.d("forcecls","onCreate intent service");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        // Both keys must be present and non-null; anything else counts as a failed release.
        if(extras!=null && extras.containsKey("URL") && extras.containsKey("postString")
                && extras.getString("URL")!=null && extras.getString("postString")!=null){
            mizeResponse = serviceHandler.processServiceRequest(getApplicationContext(),extras.getString("URL"), "POST", null,extras.getString("postString"));
        } else {
            mizeResponse = null;
        }
        // A null response leaves the preferences untouched, so the stored release data remains.
        if(mizeResponse == null){
            Log.d("force close","release lock failed in job intent service "  );
            return;
        }
        // now clear settings
        SharedPreferences sharedPreferences = getSharedPreferences("mize_releaselock_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, which is acceptable here on the worker thread.
        editor.clear();
        editor.commit();
        Log.d("force close","release lock success in job intent service "  );
    }

    public static void enqueWork(Context context,Intent intent){
        enqueueWork(context, ReleaseLockIntentService.class, JOB_ID, intent);
    }
}
