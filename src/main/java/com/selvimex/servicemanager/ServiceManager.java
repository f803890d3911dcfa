/*
 * Sends a request to a service URL and returns the network manager's response, and reads asset
 * property files. Each request overload fills an MZNetworkRequest with the URL, HTTP method, query
 * map and body. It then hands the request to the manager from NetworkFactory. Only the Context
 * overload calls NetworkFactory.init; the StringEntity overload uses whatever manager is already
 * in place. The property helpers run in order: loadPropertiesFile opens the asset stream, and
 * getServiceProperties loads it and closes it.
 */
package com.selvimex.servicemanager;

import android.app.Activity;
import android.content.Context;

import com.selvimex.networkmanager.MZNetworkManager;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;

import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Builds a request for a service path and sends it through the app's network manager.
 */
public class ServiceManager {

	private static final ServiceManager instance = new ServiceManager();

	public static ServiceManager getInstance() {
		return instance;
	}

	/**
	 * The context-free form passes a null context on, so the overload below takes the
	 * processRequest branch without a context.
	 */
	public MZNetworkResponse getNetworkResponse(String url, String method, Map valueMap, String body) {
		return getNetworkResponse(null, url, method, valueMap, body);
	}

	@SuppressWarnings("unchecked")
	public MZNetworkResponse getNetworkResponse(Context context, String url, String method, Map valueMap, String body) {
		// Init runs on every call, before the manager is fetched.
		NetworkFactory.init(context);
		MZNetworkRequest request = new MZNetworkRequest();
		request.setServiceURL(url);
		request.setRequestType(method);
		request.setQueryParameters(valueMap);
		request.setContent(body);
		MZNetworkManager manager = NetworkFactory.getNetworkManager();
		return context == null ? manager.processRequest(request) : manager.processRequest(context, request);
	}

	@SuppressWarnings("unchecked")
	public MZNetworkResponse getNetworkResponse(String url, String method, Map valueMap, Object unused, StringEntity entity) {
		MZNetworkRequest request = new MZNetworkRequest();
		request.setServiceURL(url);
		request.setRequestType(method);
		request.setQueryParameters(valueMap);
		request.setContentStringEntity(entity);
		return NetworkFactory.getNetworkManager().processRequest(request);
	}

	/**
	 * Returns the asset's InputStream typed as Object, or null when the asset cannot be opened.
	 * The caller casts it before passing it to getServiceProperties.
	 */
	public Object loadPropertiesFile(Activity activity, String assetName) {
		try {
			return activity.getAssets().open(assetName);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Never returns null. On an IO failure the stack trace is printed and the properties read so
	 * far are returned, possibly none.
	 */
	public Properties getServiceProperties(InputStream inputStream) {
		Properties properties = new Properties();
		try {
			properties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
