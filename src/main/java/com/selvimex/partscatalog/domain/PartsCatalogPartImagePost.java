package com.selvimex.partscatalog.domain;

/**
 * The body of the part-image call: the BOM item's id and the attachment and active flags.
 */
public class PartsCatalogPartImagePost {

    private String id;
    private String hasAttchmnt;
    private String isActive;

    public void setId(String id) {
        this.id = id;
    }

    public void setHasAttchmnt(String hasAttchmnt) {
        this.hasAttchmnt = hasAttchmnt;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }
}
