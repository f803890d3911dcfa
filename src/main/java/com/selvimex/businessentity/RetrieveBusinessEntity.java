/*
 * Fetches a business entity with a GET to /businessentity, taking code and typeCode from the
 * caller's bundle as query parameters. The request runs through GenericAsyncTask. Its start and
 * completion callbacks go straight to the listener, with completion carrying the raw MizeResponse
 * and never a parsed entity. Progress updates are dropped.
 */
package com.selvimex.businessentity;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a business entity by code and type code (GET /businessentity) and hands the answer to
 * the listener.
 */
public class RetrieveBusinessEntity {

    public static final String BUSINESS_ENTITY_URL = "/businessentity";

    private final BusinessEntityListener listener;

    /**
     * The listener is kept for every later request made through this object.
     */
    public RetrieveBusinessEntity(BusinessEntityListener listener) {
        this.listener = listener;
    }

    public void getBusinessEntity(Activity activity, Bundle params) {
        Map<String, String> query = new HashMap<>();
        // params must not be null. A missing key puts a null value into the query map.
        query.put("code", params.getString("code"));
        query.put("typeCode", params.getString("typeCode"));
        Bundle bundle = new Bundle();
        bundle.putString("URL", BUSINESS_ENTITY_URL);
        bundle.putString("REQUEST_TYPE", "GET");
        // The anonymous listener closes over the field, so each callback goes to the listener
        // given at construction.
        new GenericAsyncTask(activity, bundle, query, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                listener.onBusinessEntityTaskStarted();
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                // Only the raw-response overload is used; any parsing is left to the listener.
                listener.onBusinessEntityTaskCompleted(result);
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        }, false).execute();
    }
}
