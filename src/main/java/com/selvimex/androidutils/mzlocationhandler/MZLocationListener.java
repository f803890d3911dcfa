package com.selvimex.androidutils.mzlocationhandler;

import android.location.Address;
import android.location.Location;

import java.util.List;

/**
 * Hears MZLocaionManager's one-shot fix: the address as text, then the geocoded addresses and
 * whether the user cancelled the progress dialog.
 */
public interface MZLocationListener {

	void onRecieveCurrentLocation(String address, Location location);

	void onRecieveCurrentAdrdressLocation(List<Address> addresses, Location location, boolean cancelled);
}
