package com.selvimex.common;

/**
 * One parameter of a lookup action's service call, read from the record.
 */
public class ServiceParams {

    private String paramKey;
    private String modelKey;
    private String modelObject;

    public String getParamKey() {
        return paramKey;
    }

    public String getModelKey() {
        return modelKey;
    }

    public String getModelObject() {
        return modelObject;
    }
}
