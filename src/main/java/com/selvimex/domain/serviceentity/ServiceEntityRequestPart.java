package com.selvimex.domain.serviceentity;

/**
 * A part used on a service request: its code, name and amounts.
 */
public class ServiceEntityRequestPart {

    private String partCode;
    private String partName;
    private ServiceEntityAmount partAmount;

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setPartAmount(ServiceEntityAmount partAmount) {
        this.partAmount = partAmount;
    }
}
