/*
 * Describes one purchase-order line as data: its number and name, a type, a quantity, what was
 * ordered (a pick-list product or plan, or a part), its amounts and its serials. Each setter only
 * assigns its own field; none checks the value or clears another field, so one line can carry a
 * product, a plan and a part at once.
 */
package com.selvimex.domain.purchaseorder;

import com.selvimex.domain.part.Part;
import com.selvimex.domain.partscatalog.PickListItem;

import java.util.List;

/**
 * One line of a purchase order: the part, product or plan ordered, its quantity and amounts.
 */
public class PurchaseOrderItem {

    private String number;
    private String name;
    private String type;
    /**
     * Kept as text; nothing here parses it or checks that it is numeric.
     */
    private String requestedQuantity;
    private PickListItem.Product product;
    private PickListItem.Plan plan;
    private Part part;
    private PurchaseOrderAmount amount;
    private List<PurchaseOrderItemSerial> itemSerials;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRequestedQuantity(String requestedQuantity) {
        this.requestedQuantity = requestedQuantity;
    }

    public void setProduct(PickListItem.Product product) {
        this.product = product;
    }

    public void setPlan(PickListItem.Plan plan) {
        this.plan = plan;
    }

    public void setPart(Part part) {
        this.part = part;
    }

    public void setAmount(PurchaseOrderAmount amount) {
        this.amount = amount;
    }

    public void setItemSerials(List<PurchaseOrderItemSerial> itemSerials) {
        this.itemSerials = itemSerials;
    }
}
