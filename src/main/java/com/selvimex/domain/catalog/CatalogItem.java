/*
 * Holds one cached catalog through plain accessors: its name and id, its option list, the default
 * option's code and name, and the locale as language and country codes. It also keeps the last
 * accessed time. Every value except the entry list is a string.
 */
package com.selvimex.domain.catalog;

import java.util.List;

/**
 * A catalog as the server caches it: its name and its entries.
 */
public class CatalogItem {

    private String catalogName;
    /**
     * Each entry pairs a stored code with a shown name. The list is kept by reference and is null
     * until it is set.
     */
    private List<CatalogEntryCaches> catalogEntryCaches;

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public List<CatalogEntryCaches> getCatalogEntryCaches() {
        return catalogEntryCaches;
    }

    public void setCatalogEntryCaches(List<CatalogEntryCaches> catalogEntryCaches) {
        this.catalogEntryCaches = catalogEntryCaches;
    }

    private String catalogId;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * The default option is kept as a separate code and name pair. Nothing here checks that
     * defaultItemCode appears among catalogEntryCaches.
     */
    private String defaultItemCode;

    public String getDefaultItemCode() {
        return defaultItemCode;
    }

    public void setDefaultItemCode(String defaultItemCode) {
        this.defaultItemCode = defaultItemCode;
    }

    private String defaultItemName;

    public String getDefaultItemName() {
        return defaultItemName;
    }

    public void setDefaultItemName(String defaultItemName) {
        this.defaultItemName = defaultItemName;
    }

    /**
     * lastAccessedTime is text in the caller's own form, so deciding staleness from it requires
     * the caller to parse it.
     */
    private String lastAccessedTime;

    public String getLastAccessedTime() {
        return lastAccessedTime;
    }

    public void setLastAccessedTime(String lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
    }

    /**
     * languageCode and countryCode together give the locale the entry names are written in.
     */
    private String languageCode;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
