/*
 * Keeps one MZNetworkManagerImpl and initialises it with the application context and the services
 * properties asset. It initialises again only when a different application context arrives.
 */
package com.selvimex.networkmanager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands out the app's one network manager, initialised with the application context and the service
 * properties by {@link #init(Context)}.
 */
public class NetworkFactory {

	private static MZNetworkManagerImpl networkManager = new MZNetworkManagerImpl();
	private static Context initialisedWith;

	public static synchronized void init(Context context) {
		if (context == null) {
			return;
		}
		// Resolving to the application context makes calls from any activity count as the same
		// context, so init is skipped after the first one.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (appContext == initialisedWith) {
			return;
		}
		if (initialisedWith != null) {
			networkManager = new MZNetworkManagerImpl();
		}
		InputStream serviceProperties = null;
		try {
			serviceProperties = appContext.getAssets().open("channelconnect_services.properties");
		} catch (IOException e) {
			e.printStackTrace();
		}
		networkManager.init(serviceProperties, appContext);
		initialisedWith = appContext;
	}

	public static synchronized MZNetworkManager getNetworkManager() {
		return networkManager;
	}
}
