package com.selvimex.locator.common;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Process-wide singleton holding the locator's current activity and container, its icon font and
 * the arguments of the last results screen.
 */
public class LocatorSpecs {

    private static final LocatorSpecs ourInstance = new LocatorSpecs();

    public Typeface typeFace;
    private AppCompatActivity activityInstance;
    private int containerID;
    private AppCompatActivity subActivityInstance;
    private int subContainer;
    private Bundle locationResultArguments;

    public static LocatorSpecs getInstance() {
        return ourInstance;
    }

    /** Makes the activity and its container the ones locator fragments go into. */
    public void setContainerID(AppCompatActivity activity, int containerID) {
        this.activityInstance = activity;
        this.containerID = containerID;
        if (typeFace == null && activity != null) {
            typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");
        }
    }

    public int getContainerID() {
        return containerID;
    }

    public AppCompatActivity getActivityInstance() {
        return activityInstance;
    }

    public AppCompatActivity getSubActivityInstance() {
        return subActivityInstance;
    }

    public int getSubContainer() {
        return subContainer;
    }

    public void setLocationResultArguments(Bundle locationResultArguments) {
        this.locationResultArguments = locationResultArguments;
    }
}
