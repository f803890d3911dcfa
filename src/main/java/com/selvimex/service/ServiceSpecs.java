package com.selvimex.service;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.actionbar.NavigationHandler;

/**
 * Process-wide singleton of the service smart blocks: the hosting activity and container, and
 * the overview of the selected block (tagged with its class name, as the host looks it up).
 */
public class ServiceSpecs {

    private static final ServiceSpecs ourInstance = new ServiceSpecs();

    public AppCompatActivity activityInstance;

    private int containerID;

    public static ServiceSpecs getInstance() {
        return ourInstance;
    }

    public int getContainerID() {
        return containerID;
    }

    /** Shows the overview (action tiles) of the smart block in the container. */
    public void initServiceSpecs(AppCompatActivity activity, int containerID, String selectedSmartBlock) {
        this.activityInstance = activity;
        this.containerID = containerID;
        Bundle args = new Bundle();
        args.putString("selected_smartBlox_src", selectedSmartBlock);
        NavigationHandler.getInstance().navigateToFragment(containerID, activity.getSupportFragmentManager(),
                activity.getSupportFragmentManager().beginTransaction(), new ServiceOverviewFragment(), args);
    }
}
