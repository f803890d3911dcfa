/*
 * A single app-wide instance, created eagerly, that holds the AppProperties object. Its value
 * stays null until setAppProperties is first called, and each later call replaces it.
 */
package com.selvimex.appproperties;

import com.selvimex.domain.clientproperties.AppProperties;

/**
 * Holds, for the running app, the app properties that login retrieved.
 */
public class AppPropertiesHolder {

    private static final AppPropertiesHolder instance = new AppPropertiesHolder();
    private AppProperties appProperties;

    public static AppPropertiesHolder getInstance() {
        return instance;
    }

    public AppProperties getAppProperties() {
        return appProperties;
    }

    public void setAppProperties(AppProperties appProperties) {
        this.appProperties = appProperties;
    }
}
