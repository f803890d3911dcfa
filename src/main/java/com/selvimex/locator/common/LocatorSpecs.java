package com.selvimex.locator.common;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.mzlocationhandler.MZLocaionManager;
import com.selvimex.androidutils.mzlocationhandler.MZLocationListener;

import java.util.List;

/**
 * Process-wide singleton holding the locator's current activity and container, its icon font and
 * the arguments of the last results screen; it opens the results from the home tile.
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

    /**
     * Asks for the device's current location and starts the results screen of the intent on its map view for
     * that place (its address and coordinates), titled so; nothing opens when the request is cancelled.
     */
    public void openCurrentLocation(final AppCompatActivity activity, final Intent intent, final String title) {
        new MZLocaionManager(activity, new Bundle(), new MZLocationListener() {
            private String address;

            @Override
            public void onRecieveCurrentLocation(String address, Location location) {
                this.address = address;
            }

            @Override
            public void onRecieveCurrentAdrdressLocation(List<Address> addresses, Location location, boolean cancelled) {
                if (!cancelled) {
                    activity.startActivity(intent.putExtra("srcFragment", "MapViewFragment").putExtra("typeOfLocator", title)
                            .putExtra("searched_location", address)
                            .putExtra("searched_lattitude", location.getLatitude() + "")
                            .putExtra("searched_longitude", location.getLongitude() + ""));
                }
            }
        }).onRequestCurrentLocation(true);
    }
}
