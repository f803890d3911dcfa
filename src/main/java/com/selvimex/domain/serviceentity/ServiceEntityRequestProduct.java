package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.Reason;

import java.util.List;

/**
 * A product a service request is for: its code, name, serial number and the reasons given for it.
 */
public class ServiceEntityRequestProduct {

    private String productCode;
    private String productName;
    private String serialNumber;
    private List<Reason> reasons;
}
