package com.selvimex.domain.purchaseorder;

import java.util.List;

/**
 * A purchase order (or return) as the order screens read it: its id, number, status and items.
 */
public class PurchaseOrder {

    private Long id;
    private String orderNumber;
    private String status;
    private List<PurchaseOrderItem> orderItems;

    public String getStatus() {
        return status;
    }

    public List<PurchaseOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<PurchaseOrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
