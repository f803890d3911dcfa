package com.globalsearch;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;

/**
 * Posts a stored search request (the bundle's postString) to the search service
 * (/generic/searchResults unless the bundle names a URL) and hands the answer to the listener.
 */
public class GlobalSearchAsyncTaskManager extends GenericPostDataAsyncTaskPost {

	public static final String SEARCH_URL = "/generic/searchResults";

	public GlobalSearchAsyncTaskManager(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
		super(ctx, withUrl(bundle), listener);
	}

	private static Bundle withUrl(Bundle bundle) {
		if (bundle.getString("URL") == null) {
			bundle.putString("URL", SEARCH_URL);
		}
		return bundle;
	}
}
