/*
 * Holds, in one instance created when the class loads, three values that screens hand to one
 * another: the selected smart block name, a folder model with its documents, and one Couchbase
 * Lite document. Each getter returns null until its setter has run. A setter never copies its
 * argument, so the holder and the caller share the same folder model and document.
 */
package com.selvimex.couchbase;

import com.couchbase.lite.Document;

/**
 * Holds the offline selection shared between screens: the smart block whose documents are
 * shown, the folder tapped last and the document opened last.
 */
public class CDBOfflineDataHolder {
    private static final CDBOfflineDataHolder instance = new CDBOfflineDataHolder();

    /**
     * Nothing here clears these fields and nothing locks them, so each reader sees whatever the
     * last setter stored, whichever screen set it.
     */
    private String selectedSBName;
    private CDBOfflineDataModel cdbOfflineObject;
    private Document documentObj;

    public static CDBOfflineDataHolder getInstance() {
        return instance;
    }

    public String getSelectedSBName() {
        return selectedSBName;
    }

    public void setSelectedSBName(String selectedSBName) {
        this.selectedSBName = selectedSBName;
    }

    public CDBOfflineDataModel getCDBOfflineObject() {
        return cdbOfflineObject;
    }

    public void setCDBOfflineObject(CDBOfflineDataModel cdbOfflineObject) {
        this.cdbOfflineObject = cdbOfflineObject;
    }

    public Document getDocumentObj() {
        return documentObj;
    }

    public void setDocumentObj(Document documentObj) {
        this.documentObj = documentObj;
    }

    private String weberSelectedFormType;

    public String getWeberSelectedFormType() {
        return weberSelectedFormType;
    }
}
