package com.selvimex.domain.serviceentity;

/**
 * A service entity (service order, request) as the edit screens read it: its code, status and
 * resolution, its service requests, and the related entities and comments its record screen shows.
 */
public class ServiceEntity {

    private String entityCode;
    private String entityStatus;
    /** The record's id and type, which the record screen's Activity page searches its activities by. */
    private String id;
    private String entityType;

    public String getEntityCode() {
        return entityCode;
    }

    public String getEntityStatus() {
        return entityStatus;
    }

    private EntityResolution entityResolution;

    public void setEntityStatus(String entityStatus) {
        this.entityStatus = entityStatus;
    }

    public EntityResolution getEntityResolution() {
        return entityResolution;
    }

    public void setEntityResolution(EntityResolution entityResolution) {
        this.entityResolution = entityResolution;
    }

    private java.util.List<ServiceEntityRequest> serviceRequests;
    private java.util.List<com.selvimex.domain.relatedentity.Relation> relations;
    private java.util.List<com.selvimex.domain.common.EntityComment> comments;
    /** The dealer and the visit the record screen's Visit page shows, kept as the record has them. */
    private com.google.gson.JsonObject dealer;
    private com.google.gson.JsonObject visit;

    public java.util.List<ServiceEntityRequest> getServiceRequests() {
        return serviceRequests;
    }
}
