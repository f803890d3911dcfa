package com.selvimex.domain.inspection;

/**
 * Who an inspection form is requested for: a code and its type.
 */
public class InspectionFormRequestor {

    private String code;
    private String typeCode;

    public void setCode(String code) {
        this.code = code;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
