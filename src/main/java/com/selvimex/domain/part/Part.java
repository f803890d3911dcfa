package com.selvimex.domain.part;

/**
 * A part as an order line carries it: code, active and kit flags, unit of measure and type.
 */
public class Part {

    private String code;
    private Boolean isActive;
    private Boolean isKit;
    private String uom;
    private String type;

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsKit(Boolean isKit) {
        this.isKit = isKit;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public void setType(String type) {
        this.type = type;
    }
}
