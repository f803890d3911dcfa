package com.selvimex.common;

import java.util.ArrayList;

/**
 * The service call a lookup runs on selection: its URL, type and body, the keys replaced in the body, and the mappings of its answer.
 */
public class SelctionDefn {

    private String serviceURL;
    private String serviceType;
    private String postBody;
    private ArrayList<LookupParam> replaceKeys;
    private ArrayList<MapModelKeyObj> mapModelKeys;

    public String getServiceURL() {
        return serviceURL;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getPostBody() {
        return postBody;
    }

    public ArrayList<LookupParam> getReplaceKeys() {
        return replaceKeys;
    }

    public ArrayList<MapModelKeyObj> getMapModelKeys() {
        return mapModelKeys;
    }
}
