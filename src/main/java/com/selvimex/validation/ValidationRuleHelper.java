package com.selvimex.validation;

/**
 * Process-wide switch for the validation rules: whether the KCMA set of required-field types
 * applies.
 */
public class ValidationRuleHelper {

    private static ValidationRuleHelper instance;

    private boolean useKCMAValidations;

    private ValidationRuleHelper() {
    }

    public static synchronized ValidationRuleHelper getInstance() {
        if (instance == null) {
            instance = new ValidationRuleHelper();
        }
        return instance;
    }

    public boolean isUseKCMAValidations() {
        return useKCMAValidations;
    }
}
