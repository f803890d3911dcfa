package com.selvimex.pdimanager;

import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

/**
 * The form screens' calls to the back-end, made on the caller's (background) thread.
 */
public class MZPDIManager {

    /**
     * Posts a catalog request (a CatalogNamesArray as JSON) and returns the reply, whose first item
     * holds the catalog's entry caches; null when nothing came back.
     */
    public MizeResponse getCatalog(String catalogNamesArrayJson) {
        MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(
                Services.GET_CATALOG_ENTRY_CACHES, "POST", null, catalogNamesArrayJson);
        if (response == null || response.getData() == null) {
            return null;
        }
        return new JSONParser<Object>().covertJsonToDomain(response.getData());
    }
}
