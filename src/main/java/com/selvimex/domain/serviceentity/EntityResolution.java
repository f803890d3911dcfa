package com.selvimex.domain.serviceentity;

/**
 * How an entity was resolved when it was closed: the resolution code and its description.
 */
public class EntityResolution {

    private String resolutionCode;
    private String resolutionDesc;

    public String getResolutionCode() {
        return resolutionCode;
    }

    public String getResolutionDesc() {
        return resolutionDesc;
    }
}
