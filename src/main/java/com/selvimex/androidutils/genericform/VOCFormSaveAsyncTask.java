/*
 * Only builds the request bundle; the POST and the callback to the listener are left to the
 * generic POST task. The bundle is prepared in a static helper because it has to exist before the
 * super constructor runs.
 */
package com.selvimex.androidutils.genericform;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;

import java.util.Map;

/**
 * Saves a feedback form: POSTs the VocForm JSON to /vocForm and hands the reply (meta, items[0] =
 * the stored form) to the listener.
 */
public class VOCFormSaveAsyncTask extends GenericPostDataAsyncTaskPost {

    public static final String SAVE_URL = "/vocForm";

    public VOCFormSaveAsyncTask(Activity activity, String vocFormJson, Map<String, String> queryParams,
                                AsyncTaskListener listener, boolean hideProgress) {
        super(activity, bundle(vocFormJson, queryParams), listener, hideProgress);
    }

    /**
     * Puts the target URL and the JSON body under the keys the parent task reads, "URL" and
     * "postString".
     */
    private static Bundle bundle(String vocFormJson, Map<String, String> queryParams) {
        Bundle bundle = new Bundle();
        Uri.Builder url = Uri.parse(SAVE_URL).buildUpon();
        // With null or empty params, the URL is just "/vocForm". For example, {"draft":"true"}
        // gives "/vocForm?draft=true", and Uri.Builder encodes the keys and values.
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                url.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        bundle.putString("URL", url.build().toString());
        bundle.putString("postString", vocFormJson);
        return bundle;
    }
}
