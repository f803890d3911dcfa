package com.selvimex.domain.form;

/**
 * One localized text of a form label: its name in one locale.
 */
public class Intl {

    private String name;
    private String locale;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
