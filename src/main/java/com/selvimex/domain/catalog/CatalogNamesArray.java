package com.selvimex.domain.catalog;

import java.util.List;

/**
 * The body of a catalog lookup request: the catalogs asked for.
 */
public class CatalogNamesArray {

    private List<CatalogNames> catalogNames;

    public List<CatalogNames> getCatalogNames() {
        return catalogNames;
    }

    public void setCatalogNames(List<CatalogNames> catalogNames) {
        this.catalogNames = catalogNames;
    }
}
