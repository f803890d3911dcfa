package com.selvimex.domain.serviceentity;

/**
 * A product a service request is for: its code, name and serial number.
 */
public class ServiceEntityRequestProduct {

    private String productCode;
    private String productName;
    private String serialNumber;
}
