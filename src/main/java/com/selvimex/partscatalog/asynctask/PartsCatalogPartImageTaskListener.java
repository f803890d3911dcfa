package com.selvimex.partscatalog.asynctask;

import com.selvimex.domain.MizeResponse;

/**
 * Hears the part-image call of a BOM item: started, progress, and the reply.
 */
public interface PartsCatalogPartImageTaskListener {

    void onPartsCatalogPartImageTaskStarted();

    void onPartsCatalogPartImageTaskCompleted(MizeResponse mizeResponse);

    void onPartsCatalogPartImageTaskProgress(int progress);
}
