package com.selvimex.common;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.Map;

/**
 * Calls the service path in the bundle's {@code URL} with its {@code REQUEST_TYPE} (GET unless given) and the
 * {@code postString} body, the map as query parameters, and hands the parsed reply to the listener.
 */
public class GenericAsyncTask extends AsyncTaskManager {

	private Map<String, String> queryParams;

	public GenericAsyncTask(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
		super(ctx, bundle, listener);
	}

	public GenericAsyncTask(Activity ctx, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
		super(ctx, bundle, listener, hideProgress);
	}

	public GenericAsyncTask(Activity ctx, Bundle bundle, Map<String, String> queryParams,
			AsyncTaskListener listener, boolean hideProgress) {
		super(ctx, bundle, listener, hideProgress);
		this.queryParams = queryParams;
	}

	protected String getRequestType() {
		String requestType = bundle.getString("REQUEST_TYPE");
		return requestType == null ? "GET" : requestType;
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {
		try {
			MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(context,
					bundle.getString("URL"), getRequestType(), queryParams, bundle.getString("postString"));
			if (response == null || response.getData() == null) {
				return null;
			}
			return new JSONParser<Object>().covertJsonToDomain(response.getData());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
