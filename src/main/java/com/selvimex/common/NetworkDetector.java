package com.selvimex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the device's connection state for the inspection screens: online or not, and whether
 * over Wi-Fi. Registered for connectivity changes; update() reads the state at once.
 */
public class NetworkDetector extends BroadcastReceiver {

	public static boolean isOnline = false;
	public static boolean isWifi = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		update(context);
	}

	/** Reads the active network into isOnline and isWifi. */
	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		isOnline = info != null && info.isConnected();
		isWifi = isOnline && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the connection is over cellular data, so the user is asked before large transfers. */
	public static boolean isCellularNetworkNotificationRequired() {
		return isOnline && !isWifi;
	}
}
