package com.selvimex.domain.partscatalog;

/**
 * A part of a BOM item: its reference on the schematic, item type, code, name and quantity.
 */
public class BomItemToPart {

    private String reference;
    private String partItemType;
    private String partCode;
    private String partName;
    private String quantity;
}
