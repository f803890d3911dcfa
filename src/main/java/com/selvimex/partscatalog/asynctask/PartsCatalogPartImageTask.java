/*
 * Gets the attachment data for one BOM item in one of two ways. With a connection, it builds a
 * bundle of the image URL and the caller's post string and runs GenericPostDataAsyncTaskPost on
 * AsyncTaskManager.THREAD_POOL, passing itself as the listener. It forwards the three
 * AsyncTaskListener callbacks to its own listener. Without a connection, it searches the table of
 * contents held by PartActionHandler and, on a match, calls the listener's completed method
 * directly with a SUCCESS response built locally.
 */
package com.selvimex.partscatalog.asynctask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.partscatalog.Item_;
import com.selvimex.domain.partscatalog.PartsCatalogTableContents;
import com.selvimex.partinformation.common.PartActionHandler;

import java.util.Collections;
import java.util.List;

/**
 * Fetches a BOM item's schematic attachment: online it posts bundle
 * {@code PARTS_CATALOG_PART_IMAGE_POST_DATA} to the part-image service, offline it answers with
 * the cached table of contents' BOM item of id {@code BOM_ID}, whose attachments hold the image.
 */
public class PartsCatalogPartImageTask implements AsyncTaskListener {

    public static final String PART_IMAGE_URL = "/partscatalog/bomItem/image";

    private final PartsCatalogPartImageTaskListener listener;

    public PartsCatalogPartImageTask(PartsCatalogPartImageTaskListener listener) {
        this.listener = listener;
    }

    public void getPartsCatalogPartImage(AppCompatActivity context, Bundle cb) {
        // Decided once per call: when a connection is reported, the cached contents are not
        // consulted, even if the call later fails.
        if (ConnectionManager.getInstance().isInternetAvailable(context)) {
            Bundle request = new Bundle();
            request.putString("URL", PART_IMAGE_URL);
            request.putString("postString", cb.getString("PARTS_CATALOG_PART_IMAGE_POST_DATA"));
            new GenericPostDataAsyncTaskPost(context, request, this).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        } else {
            // getLong gives 0 when BOM_ID is missing, so then only an item with id 0 would match.
            long id = cb.getLong("BOM_ID");
            PartsCatalogTableContents contents = PartActionHandler.getInstance().getmPartsCatalogTableContents();
            if (contents != null && contents.getItems() != null) {
                for (Item_ item_ : contents.getItems()) {
                    if (item_ != null && item_.getBomItem() != null && item_.getBomItem().getId() == id) {
                        MizeResponse mizeResponse = new MizeResponse<>();
                        ResponseMeta responseMeta = new ResponseMeta();
                        responseMeta.setStatus("SUCCESS");
                        // The item list holds just the matching BomItem, whose attachments carry
                        // the image data.
                        mizeResponse.setItems((List) Collections.singletonList(item_.getBomItem()));
                        mizeResponse.setMeta(responseMeta);
                        listener.onPartsCatalogPartImageTaskCompleted(mizeResponse);
                        // Only the first match is reported. With no match, or no cached contents,
                        // the listener hears nothing in the offline case.
                        break;
                    }
                }
            }
        }
    }

    /**
     * These three callbacks pass the online task's events straight through, unchanged.
     */
    @Override
    public void OnTaskStarted() {
        listener.onPartsCatalogPartImageTaskStarted();
    }

    @Override
    public void OnTaskInProgress(int progress) {
        listener.onPartsCatalogPartImageTaskProgress(progress);
    }

    @Override
    public void OnTaskCompleted(MizeResponse mizeResponse) {
        listener.onPartsCatalogPartImageTaskCompleted(mizeResponse);
    }
}
