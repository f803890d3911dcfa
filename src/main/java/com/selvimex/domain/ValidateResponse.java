package com.selvimex.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of validating a form on the device: the error message of each failing field, keyed
 * by the field id as a string.
 */
public class ValidateResponse {

    private Map<String, String> appErrorMessages = new HashMap<String, String>();

    public Map<String, String> getAppErrorMessages() {
        return appErrorMessages;
    }

    public void setAppErrorMessages(Map<String, String> appErrorMessages) {
        this.appErrorMessages = appErrorMessages;
    }
}
