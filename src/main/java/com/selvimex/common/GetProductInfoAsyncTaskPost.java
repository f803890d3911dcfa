/*
 * Builds a fixed GET to PRODUCT_INFO_URL with model and tenantCode as query parameters, then lets
 * GenericAsyncTask run the call and parse the reply.
 */
package com.selvimex.common;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a product's details by model and tenant code (GET /product/info).
 */
public class GetProductInfoAsyncTaskPost extends GenericAsyncTask {

    public static final String PRODUCT_INFO_URL = "/product/info";

    public GetProductInfoAsyncTaskPost(Activity ctx, Bundle params, AsyncTaskListener listener) {
        // Passes hideProgress false, so the progress display stays on for this call.
        super(ctx, request(), queryParams(params), listener, false);
    }

    private static Bundle request() {
        Bundle bundle = new Bundle();
        bundle.putString("URL", PRODUCT_INFO_URL);
        bundle.putString("REQUEST_TYPE", "GET");
        return bundle;
    }

    private static Map<String, String> queryParams(Bundle params) {
        Map<String, String> query = new HashMap<>();
        // Keys missing from params go into the map with null values rather than being left out.
        query.put("model", params.getString("model"));
        query.put("tenantCode", params.getString("tenantCode"));
        return query;
    }
}
