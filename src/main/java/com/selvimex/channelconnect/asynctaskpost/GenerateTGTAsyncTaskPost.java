package com.selvimex.channelconnect.asynctaskpost;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

import org.json.JSONObject;

/**
 * Asks the single-sign-on (CAS) server for a ticket-granting ticket for username and password; items[0] is the ticket's address.
 */
public class GenerateTGTAsyncTaskPost extends GenericAsyncTask {

    public GenerateTGTAsyncTaskPost(Activity activity, Bundle params, AsyncTaskListener listener) {
        super(activity, request("/cas/v1/tickets", params), listener);
    }

    /** A POST of the params as one JSON object to the url (the single-sign-on tasks of this package share it). */
    static Bundle request(String url, Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("REQUEST_TYPE", "POST");
        if (params != null) {
            try {
                JSONObject post = new JSONObject();
                for (String key : params.keySet()) {
                    post.put(key, params.get(key));
                }
                bundle.putString("postString", post.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

}
