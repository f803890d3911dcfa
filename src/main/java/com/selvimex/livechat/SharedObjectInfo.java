package com.selvimex.livechat;

/**
 * The locked record whose chat channel SharedObjectHandler joins: its entity type and id.
 */
public class SharedObjectInfo {

    private String entityType;
    private String entityId;

    public SharedObjectInfo(String entityType, String entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }
}
