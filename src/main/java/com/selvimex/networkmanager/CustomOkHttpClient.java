/*
 * Builds one OkHttp client lazily, with 60-second connect, read and write timeouts, and returns
 * that same client on every later call.
 */
package com.selvimex.networkmanager;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's shared OkHttp client.
 */
public class CustomOkHttpClient {

	private static OkHttpClient okHttpClient;

	/**
	 * Synchronized so that concurrent first calls build only one client; the context argument is
	 * not used.
	 */
	public static synchronized OkHttpClient getOkHttpClient(Context context) {
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.build();
		}
		return okHttpClient;
	}
}
