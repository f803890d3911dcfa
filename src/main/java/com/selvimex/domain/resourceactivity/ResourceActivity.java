package com.selvimex.domain.resourceactivity;

/**
 * A technician's reported activity (report time): its id, status, request code, hours and notes.
 */
public class ResourceActivity {

    private Long id;
    private String entityStatus;
    private String requestCode;
    private String hours;
    private String notes;

    public String getEntityStatus() {
        return entityStatus;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    private String entityType;

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
