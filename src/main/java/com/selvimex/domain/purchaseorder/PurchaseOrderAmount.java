/*
 * Holds the four BigDecimal amounts of one purchase-order line, each written only through its
 * setter; the class has no getters and does no arithmetic, so a total is stored as given, not
 * computed from the other amounts.
 */
package com.selvimex.domain.purchaseorder;

import java.math.BigDecimal;

/**
 * The amounts of a purchase-order line.
 */
public class PurchaseOrderAmount {

    private BigDecimal requestedAmount;
    private BigDecimal adjustedAmount;
    private BigDecimal handlingAmount;
    private BigDecimal totalAdjustedAmount;

    public void setRequestedAmount(BigDecimal requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public void setAdjustedAmount(BigDecimal adjustedAmount) {
        this.adjustedAmount = adjustedAmount;
    }

    public void setHandlingAmount(BigDecimal handlingAmount) {
        this.handlingAmount = handlingAmount;
    }

    public void setTotalAdjustedAmount(BigDecimal totalAdjustedAmount) {
        this.totalAdjustedAmount = totalAdjustedAmount;
    }
}
