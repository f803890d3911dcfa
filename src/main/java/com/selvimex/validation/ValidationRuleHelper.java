package com.selvimex.validation;

/**
 * Process-wide switch between the KCMA set of validation rules and the standard one.
 */
public class ValidationRuleHelper {

    private static ValidationRuleHelper instance;

    private boolean useKCMAValidations;

    public static synchronized ValidationRuleHelper getInstance() {
        if (instance == null) {
            instance = new ValidationRuleHelper();
        }
        return instance;
    }

    public boolean isUseKCMAValidations() {
        return useKCMAValidations;
    }

    public void setUseKCMAValidations(boolean useKCMAValidations) {
        this.useKCMAValidations = useKCMAValidations;
    }
}
