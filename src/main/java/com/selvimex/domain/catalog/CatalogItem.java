package com.selvimex.domain.catalog;

import java.util.List;

/**
 * A catalog as the server caches it: its name and its entries.
 */
public class CatalogItem {

    private String catalogName;
    private List<CatalogEntryCaches> catalogEntryCaches;

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public List<CatalogEntryCaches> getCatalogEntryCaches() {
        return catalogEntryCaches;
    }

    public void setCatalogEntryCaches(List<CatalogEntryCaches> catalogEntryCaches) {
        this.catalogEntryCaches = catalogEntryCaches;
    }
}
