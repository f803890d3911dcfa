package com.selvimex.categoryinformation.common;

/**
 * One card of the category screen's panel: the key of the category value it shows (mapModelKey)
 * and that value.
 */
public class CategoryPanelCardItem {

    private String mapModelKey;
    private String value;

    public String getMapModelKey() {
        return mapModelKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
