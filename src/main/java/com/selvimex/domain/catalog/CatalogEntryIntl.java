package com.selvimex.domain.catalog;

import com.selvimex.domain.localization.Locale;

/**
 * The locale a catalog lookup asks for.
 */
public class CatalogEntryIntl {

    private Locale locale;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
