package com.selvimex.channelconnect.asynctaskpost;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

/**
 * Asks the single-sign-on (CAS) server for a service ticket for the service, from the ticket-granting ticket at location; items[0] is the ticket.
 */
public class GenerateSTAsyncTaskPost extends GenericAsyncTask {

    public GenerateSTAsyncTaskPost(Activity activity, Bundle params, AsyncTaskListener listener) {
        super(activity, GenerateTGTAsyncTaskPost.request("/cas/v1/serviceTicket", params), listener);
    }

}
