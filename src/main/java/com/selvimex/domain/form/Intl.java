package com.selvimex.domain.form;

/**
 * A display name in one locale.
 */
public class Intl {

    private String name;
    private Locale locale;

    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale;
    }

    /** The locale an entry is for, by id. */
    public static class Locale {
        private int id;

        public int getId() {
            return id;
        }
    }
}
