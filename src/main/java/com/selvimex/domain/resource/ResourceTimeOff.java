package com.selvimex.domain.resource;

/**
 * A technician's time off (indirect time): its id, status, dates, reason and the resource it is for.
 */
public class ResourceTimeOff {

    private Long id;
    private String status;
    private String startDate;
    private String endDate;
    private String reason;
    private ResourceDefinition resource;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResource(ResourceDefinition resource) {
        this.resource = resource;
    }
}
