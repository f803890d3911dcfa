/*
 * Turns a lookup's selection parameters into the generic task's request bundle: SERVICE_URL
 * becomes "URL", POST_DATA becomes "postString", and the request type is fixed to POST.
 */
package com.selvimex.common;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;

/**
 * A lookup's on-selection call: POSTs POST_DATA to SERVICE_URL.
 */
public class onSelectionAsyncTaskPost extends GenericAsyncTask {

    public onSelectionAsyncTaskPost(Activity ctx, Bundle params, AsyncTaskListener listener, boolean hideProgress) {
        super(ctx, request(params), listener, hideProgress);
    }

    /**
     * Called in the super call, so it has to be static.
     */
    private static Bundle request(Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", params.getString("SERVICE_URL"));
        bundle.putString("REQUEST_TYPE", "POST");
        bundle.putString("postString", params.getString("POST_DATA"));
        return bundle;
    }
}
