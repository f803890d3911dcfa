/*
 * Fetches the part details of one BOM item and hands the result to a details listener. Online, a
 * task manager is started with the request bundle and with this object as its AsyncTaskListener,
 * whose three callbacks forward to the listener. Offline, the reply is built from the table of
 * contents cached in PartActionHandler.
 */
package com.selvimex.partscatalog.asynctask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.PartsCatalogPartDetailsTaskListener;
import com.selvimex.common.PartsCatalogPartDetailsTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.partscatalog.BomItem;
import com.selvimex.domain.partscatalog.Item_;
import com.selvimex.domain.partscatalog.PartsCatalogTableContents;
import com.selvimex.partinformation.common.PartActionHandler;

import java.util.Collections;
import java.util.List;

public class PartsCatalogPartDetailsTask implements AsyncTaskListener {

    /**
     * Item the request is for; it is returned unchanged with every completion so the listener can
     * tell which item the response belongs to.
     */
    BomItem bomItem;

    PartsCatalogPartDetailsTaskListener partsCatalogPartDetailsTaskListener;

    public PartsCatalogPartDetailsTask(BomItem bomItem, PartsCatalogPartDetailsTaskListener partsCatalogPartDetailsTaskListener) {
        this.bomItem = bomItem;
        this.partsCatalogPartDetailsTaskListener = partsCatalogPartDetailsTaskListener;
    }


    /**
     * The bundle must carry the BOM_ID long, which the offline lookup uses; the online path passes
     * the whole bundle on to the manager.
     */
    public void getPartsCatalogPartDetails(AppCompatActivity context, Bundle cb) {
        if (ConnectionManager.getInstance().isInternetAvailable(context)) {
            new PartsCatalogPartDetailsTaskManager(context, cb, this).execute();
        } else {
            // Offline: answer from the cached table of contents if the BOM item is listed there
            long id = cb.getLong("BOM_ID");

            // If nothing is cached or no entry matches the id, the listener is never called, so no
            // completion arrives for this request.
            PartsCatalogTableContents partsCatalogTableContents = PartActionHandler.getInstance().getmPartsCatalogTableContents();
            if (partsCatalogTableContents != null && partsCatalogTableContents.getItems() != null && !partsCatalogTableContents.getItems().isEmpty()) {
                for (Item_ item_ : partsCatalogTableContents.getItems()) {
                    // The parts answered are those of the cached entry matched on its BOM id.
                    if (item_ != null && item_.getBomItem() != null && item_.getBomItem().getId() == id) {
                        // Builds a SUCCESS response locally, the cached BOM item as its one item,
                        // so the listener handles offline data the same way as a server reply.
                        MizeResponse mizeResponse = new MizeResponse<>();
                        ResponseMeta responseMeta = new ResponseMeta();
                        responseMeta.setStatus("SUCCESS");
                        mizeResponse.setItems((List) Collections.singletonList(item_.getBomItem()));
                        mizeResponse.setMeta(responseMeta);
                        // The listener gets the constructor's bomItem, while the response carries
                        // the cached copy.
                        partsCatalogPartDetailsTaskListener.onPartsCatalogPartDetailsTaskCompleted(bomItem, mizeResponse);
                        // Stops at the first match, so at most one completion is sent.
                        break;
                    }

                }

            }


        }
    }

    /**
     * Each callback only relays to the listener and keeps no state of its own.
     */
    @Override
    public void OnTaskStarted() {
        partsCatalogPartDetailsTaskListener.onPartsCatalogPartDetailsTaskStarted();
    }

    @Override
    public void OnTaskInProgress(int progress) {
        partsCatalogPartDetailsTaskListener.onPartsCatalogPartDetailsTaskProgress(progress);
    }

    @Override
    public void OnTaskCompleted(MizeResponse mizeResponse) {
        partsCatalogPartDetailsTaskListener.onPartsCatalogPartDetailsTaskCompleted(bomItem, mizeResponse);
    }
}
