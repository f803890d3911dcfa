package com.selvimex.domain.relatedentity;

/**
 * A record related to another: its type and id.
 */
public class Relation {

    private String entityType;
    private String entityId;

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }
}
