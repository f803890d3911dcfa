/*
 * Answers two device checks: whether a network connection is up, and whether the GPS provider is
 * on. When GPS is off, it shows a dialog that leads to the location settings.
 */
package com.selvimex.androidutils.networkconnection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Network and location state: whether the device is online, and whether GPS is on (offering the location
 * settings when it is off).
 */
public class ConnectionManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public boolean isInternetAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when GPS is on; otherwise offers to open the location settings and answers false. */
    public boolean isGpsEnableDialog(final Activity activity, Bundle bundle) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        // show does not wait, so the method returns false at once and never reports the user's
        // choice.
        new AlertDialog.Builder(activity)
                .setMessage("Location is off. Turn on GPS in the settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller must check again after the user returns from settings.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        return false;
    }
}
