/*
 * Converts the caller's bundle into the URL and REQUEST_TYPE keys that GenericAsyncTask reads, and
 * parses PARAM_LIST into the query map. The helpers are static because they must run inside the
 * super call.
 */
package com.selvimex.common;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A lookup action's GET call: SERVICE_URL with the PARAM_LIST map (JSON) as query parameters.
 */
public class GetMizeRespAsyncTaskPost extends GenericAsyncTask {

    public GetMizeRespAsyncTaskPost(Activity ctx, Bundle params, GetMizeRespListener listener, boolean hideProgress) {
        super(ctx, request(params), queryParams(params), listener, hideProgress);
    }

    private static Bundle request(Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", params.getString("SERVICE_URL"));
        bundle.putString("REQUEST_TYPE", "GET");
        return bundle;
    }

    private static Map<String, String> queryParams(Bundle params) {
        // Example: PARAM_LIST {"model":"X1"} gives the query model=X1. When PARAM_LIST is absent,
        // Gson returns a null map.
        return new Gson().fromJson(params.getString("PARAM_LIST"), new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
