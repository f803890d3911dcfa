package com.selvimex.domain.product;

/**
 * A product registration record; the pager only checks that a record reads as one.
 */
public class ProductRegistration {

    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
