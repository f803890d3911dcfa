package com.selvimex.androidutils.gpstracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Process-wide location source: fetches the device's last known fix (when location permission
 * is granted) and keeps it for callers that ask later.
 */
public class GPSHandler {

    private static GPSHandler instance;

    private Location currentLocation;

    public static synchronized GPSHandler getInstance() {
        if (instance == null) {
            instance = new GPSHandler();
        }
        return instance;
    }

    /** The last fix fetched, or null. */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /** Fetches the best last known fix and hands it to the listener (null when there is none). */
    public void getCurrentLocation(Context context, GPSTrackerListener listener) {
        Location best = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
        }
        if (best != null) {
            currentLocation = best;
        }
        if (listener != null) {
            listener.onLocationFetched(best);
        }
    }
}
