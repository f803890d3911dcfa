/*
 * Requests the app properties with a GET to /appProperties through GenericAsyncTask and passes the
 * reply to the listener given at construction. Caller-supplied bundle entries become query
 * parameters. Only completion reaches the listener; the start and progress callbacks do nothing.
 */
package com.selvimex.appproperties;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;

/**
 * Fetches the app properties of the installation (GET /appProperties) for the logged-in user.
 */
public class AppPropertiesTask {

    private final AppPropertiesTaskListener listener;

    public AppPropertiesTask(AppPropertiesTaskListener listener) {
        this.listener = listener;
    }

    /** Fetches them; the bundle, if given, is sent as query parameters. */
    public void getAppProperties(Activity activity, Bundle params) {
        // The request bundle is built fresh for each call; the caller's bundle supplies only query
        // values.
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/appProperties");
        bundle.putString("REQUEST_TYPE", "GET");
        // Each value is turned into text with String.valueOf, so an int 5 becomes "5" and a null
        // value becomes "null".
        java.util.Map<String, String> query = new java.util.HashMap<String, String>();
        // With no params the query map stays empty and the request carries no parameters.
        if (params != null) {
            for (String key : params.keySet()) {
                query.put(key, String.valueOf(params.get(key)));
            }
        }
        new GenericAsyncTask(activity, bundle, query, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // The raw response is handed on as received; the listener decides what to do with
                // it.
                listener.onRetrieveAppProperties(response);
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        }, false).execute();
    }
}
