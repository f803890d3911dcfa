package com.selvimex.domain.businessentity;

import com.selvimex.domain.common.EntityAddress;

/**
 * One address of a business entity and whether it is the preferred one ("Y").
 */
public class BusinessEntityAddress {

    private String isPreferred;
    private EntityAddress entityAddress;

    public String getIsPreferred() {
        return isPreferred;
    }

    public EntityAddress getEntityAddress() {
        return entityAddress;
    }
}
