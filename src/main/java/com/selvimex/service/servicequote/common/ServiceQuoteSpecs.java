package com.selvimex.service.servicequote.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

/**
 * Process-wide singleton of the service quote block: its inbox and the new-record screen, as the
 * service order block's.
 */
public class ServiceQuoteSpecs {

    private static final ServiceQuoteSpecs ourInstance = new ServiceQuoteSpecs();

    public AppCompatActivity activityInstance;

    public static ServiceQuoteSpecs getInstance() {
        return ourInstance;
    }

    /** Shows the service quote inbox in the container. */
    public void initNewServiceQuoteSpecs(AppCompatActivity activity, int containerID, Bundle args) {
        this.activityInstance = activity;
        ServiceOrderSpecs.getInstance().initCommonSOSpecs(activity, containerID);
        ServiceOrderSpecs.showInboxOf(activity, containerID, args, "SB_SERVICE_QUOTE", "ServiceQuote");
    }

    /** The service blocks' record screen for a new quote (IS_NEW, MODE 5) on the quote meta. */
    public void LaunchNew(String sbName) {
        ServiceOrderSpecs.launchNewOf(activityInstance, "SERVICE_QUOTE");
    }
}
