package com.selvimex.channelconnect.asynctaskpost;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

/**
 * Signs in with a service ticket of the single-sign-on server; items[0] is the session.
 */
public class LoginWithSSOAsyncTaskPost extends GenericAsyncTask {

    public LoginWithSSOAsyncTaskPost(Activity activity, Bundle params, AsyncTaskListener listener) {
        super(activity, GenerateTGTAsyncTaskPost.request("/sso/signin", params), listener);
    }

}
