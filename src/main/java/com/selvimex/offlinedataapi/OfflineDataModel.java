/*
 * Holds one row of the recents table as a value that cannot be changed. The store builds it in
 * column order: id, entity type, action code, record JSON, created date, updated date. The fields
 * are final and are read only through getters; the last-accessed time used for sorting is not
 * carried.
 */
package com.selvimex.offlinedataapi;

/**
 * One recently used record of the local store: its id, entity type, the action done and the record as JSON.
 */
public class OfflineDataModel {

    private final String id;
    private final String entityType;
    private final String actionCode;
    private final String selItemJSON;
    private final String createdDate;
    private final String updatedDate;

    /**
     * Arguments are stored as given, nulls included.
     */
    public OfflineDataModel(String id, String entityType, String actionCode, String selItemJSON, String createdDate,
            String updatedDate) {
        this.id = id;
        this.entityType = entityType;
        this.actionCode = actionCode;
        this.selItemJSON = selItemJSON;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }

    public String getId() {
        return id;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getActionCode() {
        return actionCode;
    }

    public String getSelItemJSON() {
        return selItemJSON;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
