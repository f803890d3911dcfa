package com.selvimex.androidutils.gpstracker;

import android.location.Location;

/**
 * Receives the location fix that GPSHandler fetched.
 */
public interface GPSTrackerListener {

    void onLocationFetched(Location location);
}
