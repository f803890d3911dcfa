package com.selvimex.androidutils.webview;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

/**
 * Fetches the attachments and comments of the knowledge item SELECTED_RECORD_ID
 * (GET /kb/retrieve/{id}) without a progress dialog.
 */
public class KcAttachmentsAndCommentsAsyncTaskPost extends GenericAsyncTask {

    public KcAttachmentsAndCommentsAsyncTaskPost(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
        super(ctx, bundle, listener, true);
        bundle.putString("URL", "/kb/retrieve/" + bundle.getString("SELECTED_RECORD_ID"));
        bundle.putString("REQUEST_TYPE", "GET");
    }
}
