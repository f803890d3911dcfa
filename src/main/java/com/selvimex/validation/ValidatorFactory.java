/*
 * Hands out one FormValidatorImpl made at class load, so every caller shares its alias key.
 */
package com.selvimex.validation;

/**
 * Hands out the form validator.
 */
public class ValidatorFactory {

    private static final FormValidator formValidator = new FormValidatorImpl();

    public static FormValidator getFormValidator() {
        return formValidator;
    }
}
