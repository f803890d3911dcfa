package com.selvimex.common;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

/**
 * POSTs the search request in the bundle's {@code JSON_POST_DATA} to its {@code serviceUrl} and
 * hands the reply (items as result rows) to the listener.
 */
public class GenericSearchEntityResultsAsyncTaskPost extends AsyncTaskManager {

	public GenericSearchEntityResultsAsyncTaskPost(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
		super(ctx, bundle, listener);
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {
		try {
			MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(context,
					bundle.getString("serviceUrl"), "POST", null, bundle.getString("JSON_POST_DATA"));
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
