/*
 * Fetches the locale list with a GET to /locales through GenericAsyncTask, sending each entry of
 * the caller's Bundle as a query parameter.
 */
package com.selvimex.channelconnect.asynctaskpost;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The locales (languages) the user may choose from.
 */
public class GetLocaleListAsyncTaskPost extends GenericAsyncTask {

    public GetLocaleListAsyncTaskPost(Activity activity, Bundle params, AsyncTaskListener listener) {
        super(activity, request(params), query(params), listener, false);
    }

    /**
     * The request bundle carries only the address and the method; the caller's values reach the
     * server through query().
     */
    private static Bundle request(Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/locales");
        bundle.putString("REQUEST_TYPE", "GET");
        return bundle;
    }

    private static Map<String, String> query(Bundle params) {
        Map<String, String> query = new HashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                // String.valueOf turns each value into text and a null value into "null", so
                // {lang: "en", page: 2} gives lang=en and page=2; null params give an empty map.
                query.put(key, String.valueOf(params.get(key)));
            }
        }
        return query;
    }
}
