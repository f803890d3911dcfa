package com.selvimex.domain.serviceentity;

/**
 * How an entity was resolved when it was closed: the resolution type and description, who
 * resolved it and when.
 */
public class EntityResolution {

    private String resolutionType;
    private String resolutionDate;
    private String resolutionBy;
    private String resolutionDescription;

    public String getResolutionType() {
        return resolutionType;
    }

    public String getResolutionDescription() {
        return resolutionDescription;
    }

    public void setResolutionDate(String resolutionDate) {
        this.resolutionDate = resolutionDate;
    }

    public void setResolutionBy(String resolutionBy) {
        this.resolutionBy = resolutionBy;
    }
}
