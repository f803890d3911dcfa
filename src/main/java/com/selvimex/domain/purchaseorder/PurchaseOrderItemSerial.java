package com.selvimex.domain.purchaseorder;

/**
 * The product (serial) a purchase-order line is for.
 */
public class PurchaseOrderItemSerial {

    private Long itemProdId;
    private String itemProdCode;

    public void setItemProdId(Long itemProdId) {
        this.itemProdId = itemProdId;
    }

    public void setItemProdCode(String itemProdCode) {
        this.itemProdCode = itemProdCode;
    }
}
