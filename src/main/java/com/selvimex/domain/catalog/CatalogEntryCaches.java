package com.selvimex.domain.catalog;

/**
 * One option of a catalog: the stored code and the shown name.
 */
public class CatalogEntryCaches {

    private String entryCode;
    private String entryName;

    public String getEntryCode() {
        return entryCode;
    }

    public void setEntryCode(String entryCode) {
        this.entryCode = entryCode;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }
}
