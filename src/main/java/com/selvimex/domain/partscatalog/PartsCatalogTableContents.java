package com.selvimex.domain.partscatalog;

import java.util.List;

/**
 * A parts catalog's table of contents: its BOM items, kept for offline use.
 */
public class PartsCatalogTableContents {

    private List<Item_> items;

    public List<Item_> getItems() {
        return items;
    }
}
