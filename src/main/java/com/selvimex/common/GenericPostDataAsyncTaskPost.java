package com.selvimex.common;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;

/**
 * POSTs the bundle's {@code postString} to its {@code URL} and hands the parsed reply to the listener.
 */
public class GenericPostDataAsyncTaskPost extends GenericAsyncTask {

	public GenericPostDataAsyncTaskPost(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
		super(ctx, bundle, listener);
	}

	public GenericPostDataAsyncTaskPost(Activity ctx, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
		super(ctx, bundle, listener, hideProgress);
	}

	@Override
	protected String getRequestType() {
		return "POST";
	}
}
