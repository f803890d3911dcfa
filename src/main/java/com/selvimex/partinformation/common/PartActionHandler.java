package com.selvimex.partinformation.common;

import com.selvimex.domain.partscatalog.PartsCatalogTableContents;

/**
 * Process-wide holder of the open parts catalog's table of contents, which answers part calls
 * offline.
 */
public class PartActionHandler {

    private static final PartActionHandler instance = new PartActionHandler();

    private PartsCatalogTableContents mPartsCatalogTableContents;

    public static PartActionHandler getInstance() {
        return instance;
    }

    public PartsCatalogTableContents getmPartsCatalogTableContents() {
        return mPartsCatalogTableContents;
    }

    public void setmPartsCatalogTableContents(PartsCatalogTableContents partsCatalogTableContents) {
        this.mPartsCatalogTableContents = partsCatalogTableContents;
    }
}
