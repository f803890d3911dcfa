/*
 * Receives a broadcast and, when it carries extras, logs its postString value and queues the
 * intent as background work for ReleaseLockIntentService.
 */
package com.selvimex.androidutils.releaselock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ForceAppCloseReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, final Intent intent) {
        if(intent != null && intent.getExtras() != null){
            Log.d("forcecls","onReceive- title:"+intent.getExtras().getString("postString"));
            ReleaseLockIntentService.enqueWork(context,intent);

        }
    }


}
