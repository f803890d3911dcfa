package com.selvimex.partscatalog.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;

/**
 * Process-wide singleton holding the parts catalog's activity and the container its screens go
 * into; it opens the catalog from the home tile.
 */
public class PartsCatalogSpecs {

    public static final String TABLE_CONTENTS_URL = "/partscatalog/tableContents";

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

    /** Fetches the catalog's table of contents (its BOM items) and starts the catalog screen of the intent with it. */
    public void openTableContents(final AppCompatActivity activity, final Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", TABLE_CONTENTS_URL);
        new GenericAsyncTask(activity, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                if (result != null && result.getMeta() != null && "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                    activity.startActivity(intent.putExtra("PARTS_CATALOG_TABLE_CONTENTS", new Gson().toJson(result)));
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        }).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }
}
