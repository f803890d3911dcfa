package com.selvimex.common;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;

/**
 * POSTs a record (bundle URL and postString) and hands the server's answer to the listener.
 */
public class ShipmentTrackingConfirmAsyncTaskPost extends GenericPostDataAsyncTaskPost {

    public ShipmentTrackingConfirmAsyncTaskPost(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
        super(ctx, bundle, listener);
    }
}
