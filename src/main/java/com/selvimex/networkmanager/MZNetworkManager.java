package com.selvimex.networkmanager;

import android.content.Context;

import java.io.InputStream;

/**
 * Performs the app's HTTP calls against its back-end; {@link NetworkFactory} hands out the one instance.
 */
public interface MZNetworkManager {

	void init(InputStream inputStream, Context context);

	MZNetworkResponse processRequest(MZNetworkRequest request);

	MZNetworkResponse processRequest(Context context, MZNetworkRequest request);

	MZNetworkResponse processRequest(MZNetworkRequest request, boolean saveCookieBoolean);

	MZNetworkProperties getNetworkProperties();

	Boolean isNetworkReachable();
}
