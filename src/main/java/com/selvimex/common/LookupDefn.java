package com.selvimex.common;

import java.util.ArrayList;

/**
 * The definition of a lookup field: the entity searched, its parameters and shown keys, and how a chosen result maps into the record.
 */
public class LookupDefn {

    private String entityName;
    private ArrayList<LookupParam> lookUpParams;
    private Object displayKeys;
    private ArrayList<MapModelKeyObj> mapModelKeys;
    private ArrayList<MapModelKeyObj> BEMapModalKeys;
    private ArrayList<MapModelKeyObj> removeMapModelKeys;
    private SelctionDefn onSelection;
    private DropdownAction action;

    public String getEntityName() {
        return entityName;
    }

    public ArrayList<LookupParam> getLookUpParams() {
        return lookUpParams;
    }

    public Object getDisplayKeys() {
        return displayKeys;
    }

    public ArrayList<MapModelKeyObj> getMapModelKeys() {
        return mapModelKeys;
    }

    public ArrayList<MapModelKeyObj> getBEMapModalKeys() {
        return BEMapModalKeys;
    }

    public ArrayList<MapModelKeyObj> getRemoveMapModelKeys() {
        return removeMapModelKeys;
    }

    public SelctionDefn getOnSelection() {
        return onSelection;
    }

    public DropdownAction getAction() {
        return action;
    }
}
