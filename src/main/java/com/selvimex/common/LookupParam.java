package com.selvimex.common;

/**
 * One search parameter of a lookup: the attribute name and condition, filled from the record (model key/object) or a default.
 */
public class LookupParam {

    private String paramName;
    private String paramCondition;
    private String modelKey;
    private String modelObject;
    private String defaultValue;

    public String getParamName() {
        return paramName;
    }

    public String getParamCondition() {
        return paramCondition;
    }

    public String getModelKey() {
        return modelKey;
    }

    public String getModelObject() {
        return modelObject;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
