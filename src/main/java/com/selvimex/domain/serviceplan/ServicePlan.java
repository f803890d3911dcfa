package com.selvimex.domain.serviceplan;

/**
 * A service plan (contract): its id, code and status.
 */
public class ServicePlan {

    private Long id;
    private String code;
    private String status;

    public String getStatus() {
        return status;
    }
}
