package com.selvimex.channelconnect.asynctaskpost;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

import org.json.JSONObject;

/**
 * Asks the single-sign-on (CAS) server for a service ticket for the service, from the ticket-granting ticket at location; items[0] is the ticket.
 */
public class GenerateSTAsyncTaskPost extends GenericAsyncTask {

    public GenerateSTAsyncTaskPost(Activity activity, Bundle params, AsyncTaskListener listener) {
        super(activity, request(params), listener);
    }

    private static Bundle request(Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/cas/v1/serviceTicket");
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
