package com.selvimex.domain.localization;

/**
 * A language and country pair, as sent in catalog lookups.
 */
public class Locale {

    private String languageCode;
    private String countryCode;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
