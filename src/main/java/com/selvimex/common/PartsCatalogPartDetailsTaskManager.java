package com.selvimex.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;

/**
 * Posts a BOM item (bundle {@code PARTS_CATALOG_PART_DETAILS_POST_DATA}) to the part-details
 * service; the reply's first item is the BOM item with its bomItemToParts.
 */
public class PartsCatalogPartDetailsTaskManager extends GenericPostDataAsyncTaskPost {

    public static final String PART_DETAILS_URL = "/partscatalog/bomItem/parts";

    public PartsCatalogPartDetailsTaskManager(AppCompatActivity context, Bundle bundle, AsyncTaskListener listener) {
        super(context, request(bundle), listener);
    }

    private static Bundle request(Bundle bundle) {
        Bundle request = new Bundle();
        request.putString("URL", PART_DETAILS_URL);
        request.putString("postString", bundle.getString("PARTS_CATALOG_PART_DETAILS_POST_DATA"));
        return request;
    }
}
