package com.selvimex.validation;

/**
 * One validation rule applied to a field value: returns the error text, or "" when the value
 * passes.
 */
public interface MizeValidationRule {

    String executeRule(String value);
}
