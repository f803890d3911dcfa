/*
 * Holds one mutable record of rating figures and the identity of the entity they belong to, on top
 * of the shared audit fields from MizeSceEntityAudit. Four numbers describe ratings and visits.
 * Several strings and a Long identify the entity. A ContextDefinition and an untyped request
 * object ride along with the record. Each getter returns the stored reference and each setter
 * replaces it, with no validation, defaulting or copying, so callers fill and read the record in
 * any order.
 */
package com.selvimex.domain.voc;

import com.selvimex.domain.common.MizeSceEntityAudit;

import java.math.BigDecimal;

public class VocSummary extends MizeSceEntityAudit {

    private static final long serialVersionUID = 2486221213786825104L;

    /**
     * All four figures are independent fields. Nothing here computes overallRating from
     * totalRating and noOfRatings, so whoever sets them must keep them consistent. All four stay
     * null until set.
     */
    private BigDecimal totalRating;
    private BigDecimal noOfVisits;
    private BigDecimal noOfRatings;
    private BigDecimal overallRating;

    /**
     * Identity of the entity the figures belong to; each field is set separately and may stay
     * null.
     */
    private Long entityId;
    private String entityType;
    private String entitySubType;
    private String entityCategory;
    private String entitySubCategor;

    private String entityCode;

    private ContextDefinition contextDefinition;

    /**
     * Typed as Object, so no type is enforced on set; readers must know what was stored and cast
     * it themselves.
     */
    private Object requestEntity;

    public BigDecimal getTotalRating() {
        return totalRating;
    }

    public void setTotalRating(BigDecimal totalRating) {
        this.totalRating = totalRating;
    }

    public BigDecimal getNoOfVisits() {
        return noOfVisits;
    }

    public void setNoOfVisits(BigDecimal noOfVisits) {
        this.noOfVisits = noOfVisits;
    }

    public BigDecimal getNoOfRatings() {
        return noOfRatings;
    }

    public void setNoOfRatings(BigDecimal noOfRatings) {
        this.noOfRatings = noOfRatings;
    }

    public BigDecimal getOverallRating() {
        return overallRating;
    }

    public void setOverallRating(BigDecimal overallRating) {
        this.overallRating = overallRating;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntitySubType() {
        return entitySubType;
    }

    public void setEntitySubType(String entitySubType) {
        this.entitySubType = entitySubType;
    }

    public String getEntityCategory() {
        return entityCategory;
    }

    public void setEntityCategory(String entityCategory) {
        this.entityCategory = entityCategory;
    }

    public String getEntitySubCategor() {
        return entitySubCategor;
    }

    public void setEntitySubCategor(String entitySubCategor) {
        this.entitySubCategor = entitySubCategor;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    public ContextDefinition getContextDefinition() {
        return contextDefinition;
    }

    public void setContextDefinition(ContextDefinition contextDefinition) {
        this.contextDefinition = contextDefinition;
    }

    public Object getRequestEntity() {
        return requestEntity;
    }

    public void setRequestEntity(Object requestEntity) {
        this.requestEntity = requestEntity;
    }
}
