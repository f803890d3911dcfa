/*
 * Names one catalog wanted in a lookup request and, through catalogEntry, the locales asked for
 * it. It is one level of the nested request body CatalogNamesArray, CatalogNames, CatalogEntry,
 * CatalogEntryIntl.
 */
package com.selvimex.domain.catalog;

import java.util.List;

/**
 * One catalog asked for in a lookup request, by name.
 */
public class CatalogNames {

    private String catalogName;
    private List<CatalogEntry> catalogEntry;

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public List<CatalogEntry> getCatalogEntry() {
        return catalogEntry;
    }

    public void setCatalogEntry(List<CatalogEntry> catalogEntry) {
        this.catalogEntry = catalogEntry;
    }
}
