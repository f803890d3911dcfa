package com.selvimex.androidutils.genericform;

import android.app.Activity;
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
        super(activity, bundle(vocFormJson), listener, hideProgress);
    }

    private static Bundle bundle(String vocFormJson) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", SAVE_URL);
        bundle.putString("postString", vocFormJson);
        return bundle;
    }
}
