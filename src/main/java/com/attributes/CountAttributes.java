package com.attributes;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the search definition of the bundle's {@code entityName} (its result columns) and hands
 * the reply, items of SavedSearchDetailItem, to the listener.
 */
public class CountAttributes extends GenericAsyncTask {

	/** The service that answers an entity's searchable and result attributes. */
	public static final String ENTITY_SEARCH_URL = "/generic/entitySearch";

	public CountAttributes(Activity ctx, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
		super(ctx, requestBundle(), entityParams(bundle), listener, hideProgress);
	}

	static Bundle requestBundle() {
		Bundle request = new Bundle();
		request.putString("URL", ENTITY_SEARCH_URL);
		request.putString("REQUEST_TYPE", "GET");
		return request;
	}

	static Map<String, String> entityParams(Bundle bundle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("entityName", bundle == null ? null : bundle.getString("entityName"));
		return params;
	}
}
