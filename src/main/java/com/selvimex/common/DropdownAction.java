package com.selvimex.common;

import java.util.ArrayList;

/**
 * A service call a lookup runs after a selection, and how its answer maps into the record.
 */
public class DropdownAction {

    private String actionType;
    private String serviceURL;
    private ArrayList<ServiceParams> serviceParams;
    private ArrayList<MapModelKeyObj> mapModelKeys;

    public String getActionType() {
        return actionType;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public ArrayList<ServiceParams> getServiceParams() {
        return serviceParams;
    }

    public ArrayList<MapModelKeyObj> getMapModelKeys() {
        return mapModelKeys;
    }
}
