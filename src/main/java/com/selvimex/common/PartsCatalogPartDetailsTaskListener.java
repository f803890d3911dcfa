package com.selvimex.common;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.partscatalog.BomItem;

/**
 * Hears the part-details call of a BOM item: started, progress, and the reply for the item.
 */
public interface PartsCatalogPartDetailsTaskListener {

    void onPartsCatalogPartDetailsTaskStarted();

    void onPartsCatalogPartDetailsTaskCompleted(BomItem bomItem, MizeResponse mizeResponse);

    void onPartsCatalogPartDetailsTaskProgress(int progress);
}
