/*
 * Shares the chosen BOM item's part data across the process through one eagerly created singleton
 * that owns a single PartImageInfo. Writers fill in that object's parts list, BOM-to-part links
 * and hotspot JSON, and the hotspot fragment later reads the same object. Values persist until a
 * later set replaces them.
 */
package com.selvimex.partinformation.common;

import com.selvimex.domain.partscatalog.BomItemToPart;
import com.selvimex.domain.partscatalog.PartDetailsResponse;

import java.util.List;

/**
 * Process-wide holder of the selected BOM item's part image information, which the hotspot
 * screen reads.
 */
public class PartInfoHolder {

    private static final PartInfoHolder instance = new PartInfoHolder();

    /**
     * Final and created once, so every caller gets the same object and changes its contents rather
     * than replacing it.
     */
    private final PartImageInfo partImageInfo = new PartImageInfo();

    public static PartInfoHolder getInstance() {
        return instance;
    }

    public PartImageInfo getPartImageInfo() {
        return partImageInfo;
    }

    /** The parts of the BOM item and its schematic's hotspot details (the BOM item JSON). */
    public static class PartImageInfo {

        private List<PartDetailsResponse> partsDetailsList;
        private List<BomItemToPart> bomItemToParts;
        /**
         * A BOM item as JSON text; PartImageHotSpotFragment parses it with Gson and takes the SVG
         * from its attachments.
         */
        private String partsCatalogHotspotDetails;

        public List<PartDetailsResponse> getPartsDetailsList() {
            return partsDetailsList;
        }

        public void setPartsDetailsList(List<PartDetailsResponse> partsDetailsList) {
            this.partsDetailsList = partsDetailsList;
        }

        public List<BomItemToPart> getBomItemToParts() {
            return bomItemToParts;
        }

        public void setBomItemToParts(List<BomItemToPart> bomItemToParts) {
            this.bomItemToParts = bomItemToParts;
        }

        public String getPartsCatalogHotspotDetails() {
            return partsCatalogHotspotDetails;
        }

        public void setPartsCatalogHotspotDetails(String partsCatalogHotspotDetails) {
            this.partsCatalogHotspotDetails = partsCatalogHotspotDetails;
        }
    }
}
