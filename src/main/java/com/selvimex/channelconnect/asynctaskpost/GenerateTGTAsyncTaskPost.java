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
        super(activity, request(params), listener);
    }

    private static Bundle request(Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/cas/v1/tickets");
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
