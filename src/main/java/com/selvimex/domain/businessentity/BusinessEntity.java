/*
 * Describes a business entity by its code and type code, with lists of localized names, contacts,
 * addresses and reasons. It also holds an optional link to a parent of the same class, so entities
 * can form a chain. Only code, typeCode and parentBE have setters; the rest are read-only here.
 */
package com.selvimex.domain.businessentity;

import java.util.List;

/**
 * A business entity (dealer, customer, …) as the notification records and the service overview
 * reference it: code, names, contacts, addresses and reasons.
 */
public class BusinessEntity {

    private String code;
    /**
     * intl holds one name entry per locale; getIntl returns the list itself, or null when it was
     * never filled.
     */
    private List<BusinessEntityIntl> intl;
    /**
     * Contacts are typed as Object, so a reader must cast or inspect each element before using it.
     */
    private List<Object> beContact;

    public String getCode() {
        return code;
    }

    public List<BusinessEntityIntl> getIntl() {
        return intl;
    }

    public List<Object> getBeContact() {
        return beContact;
    }

    private String createdByUser;

    public String getCreatedByUser() {
        return createdByUser;
    }

    private String typeCode;
    /**
     * parentBE is another BusinessEntity; each step up the chain may return null, which ends the
     * walk.
     */
    private BusinessEntity parentBE;

    public void setCode(String code) {
        this.code = code;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public BusinessEntity getParentBE() {
        return parentBE;
    }

    public void setParentBE(BusinessEntity parentBE) {
        this.parentBE = parentBE;
    }

    private List<BusinessEntityAddress> addresses;
    private List<com.selvimex.domain.common.Reason> reasons;

    public List<BusinessEntityAddress> getAddresses() {
        return addresses;
    }

    public List<com.selvimex.domain.common.Reason> getReasons() {
        return reasons;
    }
}
