/*
 * Holds a part's quantity and three amounts on a service request, written only through setters,
 * with no getters in this class.
 */
package com.selvimex.domain.serviceentity;

import java.math.BigDecimal;

/**
 * The quantity and amounts of a part on a service request.
 */
public class ServiceEntityAmount {

    /**
     * The quantity is text while the amounts are BigDecimal, so nothing here ties quantity times
     * amount to the total.
     */
    private String actualQty;
    private BigDecimal adjustedAmount;
    private BigDecimal requestedAmount;
    private BigDecimal requestedTotalAmount;

    public void setActualQty(String actualQty) {
        this.actualQty = actualQty;
    }

    public void setAdjustedAmount(BigDecimal adjustedAmount) {
        this.adjustedAmount = adjustedAmount;
    }

    public void setRequestedAmount(BigDecimal requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public void setRequestedTotalAmount(BigDecimal requestedTotalAmount) {
        this.requestedTotalAmount = requestedTotalAmount;
    }
}
