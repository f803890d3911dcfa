package com.selvimex.androidutils.lookupsearch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;

/**
 * Posts a lookup's search request (bundle {@code postString}) to the generic search service and
 * hands the reply to the listener.
 */
public class LookUpSearchAsyncTaskPost extends GenericPostDataAsyncTaskPost {

	public static final String SEARCH_RESULTS_URL = "/generic/searchResults";

	public LookUpSearchAsyncTaskPost(AppCompatActivity context, Bundle bundle, AsyncTaskListener listener) {
		super(context, withUrl(bundle), listener);
	}

	private static Bundle withUrl(Bundle bundle) {
		Bundle request = new Bundle(bundle);
		request.putString("URL", SEARCH_RESULTS_URL);
		return request;
	}
}
