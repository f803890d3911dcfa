package com.selvimex.appproperties;

import com.selvimex.domain.MizeResponse;

/**
 * Receives the app properties the back-end returned.
 */
public interface AppPropertiesTaskListener {

    void onRetrieveAppProperties(MizeResponse response);
}
