/*
 * Signs in by copying the credentials Bundle into a JSON body and POSTing it to the login URL
 * through a background task. Only the task's completion is passed on, by giving its response to
 * the listener.
 */
package com.selvimex.logintask;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.pdimanager.Services;

import org.json.JSONObject;

/**
 * Signs the user in: POSTs loginId, password and the device (UID, OS, name) to the sign-in service and hands the
 * answer to the listener.
 */
public class LoginTask {

    private final LoginTaskListener listener;

    public LoginTask(LoginTaskListener listener) {
        this.listener = listener;
    }

    public void onDoLogin(Activity activity, Bundle credentials) {
        try {
            JSONObject post = new JSONObject();
            // Each key is read as a String; with org.json, putting a null value removes the key,
            // so entries that are not strings are left out.
            for (String key : credentials.keySet()) {
                post.put(key, credentials.getString(key));
            }
            Bundle bundle = new Bundle();
            bundle.putString("URL", Services.LOGIN_URL);
            bundle.putString("postString", post.toString());
            // The task takes the target from "URL" and the body from "postString"; start and
            // progress are ignored.
            new GenericPostDataAsyncTaskPost(activity, bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    listener.onDoSignInTask(response);
                }

                @Override
                public void OnTaskInProgress(int percentage) {
                }
            }).execute();
        } catch (Exception e) {
            // If building the request fails, the error is only printed, and the listener is never
            // called.
            e.printStackTrace();
        }
    }
}
