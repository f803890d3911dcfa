/*
 * Sets up a GET of /kb/retrieve with the selected record id sent as the "id" query parameter.
 */
package com.selvimex.androidutils.webview;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the knowledge item SELECTED_RECORD_ID with its children (GET /kb/retrieve?id=…), the
 * steps of a guided list.
 */
public class KcGuidedListAsyncTaskPost extends GenericAsyncTask {

    public KcGuidedListAsyncTaskPost(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
        // idQuery must be static because it runs inside the super call, before the instance
        // exists. URL and REQUEST_TYPE are written into the same bundle after super returns.
        super(ctx, bundle, idQuery(bundle), listener, false);
        bundle.putString("URL", "/kb/retrieve");
        bundle.putString("REQUEST_TYPE", "GET");
    }

    private static Map<String, String> idQuery(Bundle bundle) {
        Map<String, String> query = new HashMap<>();
        // A bundle without SELECTED_RECORD_ID puts a null value under "id".
        query.put("id", bundle.getString("SELECTED_RECORD_ID"));
        return query;
    }
}
