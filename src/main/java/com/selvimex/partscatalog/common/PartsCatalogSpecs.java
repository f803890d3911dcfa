package com.selvimex.partscatalog.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.actionbar.NavigationHandler;

/**
 * Process-wide singleton holding the parts catalog's activity and the container its screens go
 * into.
 */
public class PartsCatalogSpecs {

    private static final PartsCatalogSpecs instance = new PartsCatalogSpecs();

    private AppCompatActivity activityInstance;
    private int containerID;

    public static PartsCatalogSpecs getInstance() {
        return instance;
    }

    public void setContainerID(AppCompatActivity activity, int containerID) {
        this.activityInstance = activity;
        this.containerID = containerID;
    }

    /** Shows the fragment, with the arguments, in the catalog's container. */
    public void moveToFragment(Fragment fragment, Bundle bundle) {
        NavigationHandler.getInstance().navigateToFragment(containerID, activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(), fragment, bundle);
    }
}
