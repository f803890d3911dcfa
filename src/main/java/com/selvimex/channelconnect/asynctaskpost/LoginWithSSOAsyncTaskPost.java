package com.selvimex.channelconnect.asynctaskpost;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

import org.json.JSONObject;

/**
 * Signs in with a service ticket of the single-sign-on server; items[0] is the session.
 */
public class LoginWithSSOAsyncTaskPost extends GenericAsyncTask {

    public LoginWithSSOAsyncTaskPost(Activity activity, Bundle params, AsyncTaskListener listener) {
        super(activity, request(params), listener);
    }

    private static Bundle request(Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/sso/signin");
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
