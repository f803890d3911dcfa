package com.selvimex.domain.partscatalog;

/**
 * A BOM item's part as the parts list shows it: reference, item type ("Item"/"Part"), code, name
 * and quantity.
 */
public class PartDetailsResponse {

    private String reference;
    private String partItemType;
    private String partCode;
    private String partName;
    private String quantity;

    public String getReference() {
        return reference;
    }

    public String getPartItemType() {
        return partItemType;
    }

    public String getPartCode() {
        return partCode;
    }

    public String getPartName() {
        return partName;
    }

    public String getQuantity() {
        return quantity;
    }
}
