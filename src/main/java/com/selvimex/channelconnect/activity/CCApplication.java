/*
 * Sets up app-wide services at process start and tracks whether any activity is resumed. onCreate
 * registers this object for activity lifecycle callbacks, then initialises networking, the font
 * override, text-to-speech, push when two features allow it, the document store and the sync
 * store. The foreground flag is set on resume and cleared on pause. When an activity is destroyed,
 * that flag decides whether a close broadcast is sent, built from values kept in shared
 * preferences.
 */
package com.selvimex.channelconnect.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.selvimex.androidutils.releaselock.ForceAppCloseReceiver;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.pushnotification.PushNotificationHandler;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.voicesupport.VoiceSupport;
import com.urbanairship.UAirship;

import java.util.Locale;

public class CCApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set true in onActivityResumed and false in onActivityPaused, and read only in
     * onActivityDestroyed; because pause comes before destroy, it is false there unless another
     * activity has resumed in between.
     */
    boolean isAppInForeGround = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering this object is what makes the lifecycle methods below run for every
        // activity.
        registerActivityLifecycleCallbacks(this);
        NetworkFactory.init(this);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/base_font.ttf");
        try {
            // A text-to-speech failure is caught and printed so the rest of startup still runs.
            VoiceSupport.initTextToSpeech(this, Locale.ENGLISH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("#Alex aaaaaaaaaaaa Channel Id :");
        // Push setup runs only when both features are included; either one missing skips it.
        if (AccessControlManager.getInstance().isFeatureIncluded(getApplicationContext(), "FEATURE_PUSH_NOTIFICATION") && AccessControlManager.getInstance().isFeatureIncluded(getApplicationContext(), "FORCE_USE_URBAN_AIRSHIP")) {
            PushNotificationHandler.getInstance().doTakeOff(this);
            // The Handler is bound to the main thread's looper because onCreate runs there; after
            // 4000 ms the channel id is read and only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("#Alex Channel Id :" + UAirship.shared().getPushManager().getChannelId());
                    UAirship.shared().getPushManager().getChannelId();
                }
            }, 4000);
        }
        // The offline documents store is opened at start, so that screens can tell it exists.
        CouchbaseHandler.getInstance().init(this);
        SyncHandler.getInstance().initRealm(getApplicationContext());

    }


    /**
     * Prints the error, launches the activity registered for this action in a new task, and then
     * ends the process with status 1; the launch comes first so the intent is sent before the
     * process dies.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        Intent intent = new Intent();
        intent.setAction("com.selvimex.restart_app_if_crashed");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from Application
        startActivity(intent);
        System.exit(1); // kill off the crashed app
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        isAppInForeGround = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {

        isAppInForeGround = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Copies title, postString and URL from the preferences into the extras, skipping each key
        // that is absent or holds null.
        Intent intent = new Intent(activity, ForceAppCloseReceiver.class);
        SharedPreferences postInfoSettings = activity.getSharedPreferences("mize_releaselock_pref",
                Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        if (postInfoSettings != null) {
            if (postInfoSettings.contains("title")) {
                if (postInfoSettings.getString("title", null) != null)
                    bundle.putString("title", postInfoSettings.getString("title", null));
            }
            if (postInfoSettings.contains("postString")) {
                if (postInfoSettings.getString("postString", null) != null)
                    bundle.putString("postString", postInfoSettings.getString("postString", null));
            }
            if (postInfoSettings.contains("URL")) {
                if (postInfoSettings.getString("URL", null) != null)
                    bundle.putString("URL", postInfoSettings.getString("URL", null));
            }
        }
        intent.putExtras(bundle);
        // The broadcast goes out only when no activity is resumed and a non-null postString was
        // found.
        if (!isAppInForeGround) {
            if (bundle.containsKey("postString")) {
                if (bundle.getString("postString") != null)
                    activity.sendBroadcast(intent);
            }
        }
    }
}
