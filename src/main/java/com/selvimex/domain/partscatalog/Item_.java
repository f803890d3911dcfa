package com.selvimex.domain.partscatalog;

/**
 * An entry of a parts catalog's table of contents: one BOM item.
 */
public class Item_ {

    private BomItem bomItem;

    public BomItem getBomItem() {
        return bomItem;
    }
}
