package com.selvimex.domain.catalog;

import java.util.List;

/**
 * The entry part of a catalog lookup request: the locales wanted.
 */
public class CatalogEntry {

    private List<CatalogEntryIntl> catalogEntryIntl;

    public List<CatalogEntryIntl> getCatalogEntryIntl() {
        return catalogEntryIntl;
    }

    public void setCatalogEntryIntl(List<CatalogEntryIntl> catalogEntryIntl) {
        this.catalogEntryIntl = catalogEntryIntl;
    }
}
