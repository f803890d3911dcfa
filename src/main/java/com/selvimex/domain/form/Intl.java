package com.selvimex.domain.form;

/**
 * One localized text of a form label: its name in one locale (by id).
 */
public class Intl {

    private String name;
    private Locale locale;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** The locale an entry is for, by id (1 is the default locale). */
    public static class Locale {
        private int id;

        public int getId() {
            return id;
        }
    }
}
