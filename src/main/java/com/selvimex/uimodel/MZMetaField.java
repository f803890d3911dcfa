package com.selvimex.uimodel;

import java.util.ArrayList;

/**
 * A field of a section in the form metadata. Its type picks the widget; a field group lists its
 * member fields in fieldList. The domain key it is bound to is the "mapModalKey" attribute.
 */
public class MZMetaField {

    private String type;
    private MZMetaLabel label;
    private ArrayList<MZMetaAttrs> attrs;
    private MZMetaField[] fieldList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MZMetaLabel getLabel() {
        return label;
    }

    public void setLabel(MZMetaLabel label) {
        this.label = label;
    }

    public ArrayList<MZMetaAttrs> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<MZMetaAttrs> attrs) {
        this.attrs = attrs;
    }

    public MZMetaField[] getFieldList() {
        return fieldList;
    }

    public void setFieldList(MZMetaField[] fieldList) {
        this.fieldList = fieldList;
    }

    public String getMapModalKey() {
        if (attrs != null) {
            for (MZMetaAttrs attr : attrs) {
                if ("mapModalKey".equals(attr.getName())) {
                    return attr.getValue();
                }
            }
        }
        return null;
    }
}
