package com.selvimex.common;

/**
 * One mapping of a lookup result into the record: the response key (or a fixed value or attribute) written at the model key; a condition key/value picks an array item.
 */
public class MapModelKeyObj {

    private String modelKey;
    private String responseKey;
    private String modelValue;
    private String attrKey;
    private String conditionKey;
    private String conditionValue;
    private String conditionResponseKey;

    public String getModelKey() {
        return modelKey;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public String getModelValue() {
        return modelValue;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public String getConditionKey() {
        return conditionKey;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public String getConditionResponseKey() {
        return conditionResponseKey;
    }
}
