package com.selvimex.domain.serviceentity;

/**
 * A service entity (service order, request) as the edit screens read it: its code and status.
 */
public class ServiceEntity {

    private String entityCode;
    private String entityStatus;

    public String getEntityCode() {
        return entityCode;
    }

    public String getEntityStatus() {
        return entityStatus;
    }

    private java.util.List<ServiceEntityRequest> serviceRequests;

    public java.util.List<ServiceEntityRequest> getServiceRequests() {
        return serviceRequests;
    }
}
