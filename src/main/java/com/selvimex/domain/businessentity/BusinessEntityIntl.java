package com.selvimex.domain.businessentity;

/**
 * A business entity's name in one locale.
 */
public class BusinessEntityIntl {

    private String name;

    public String getName() {
        return name;
    }
}
