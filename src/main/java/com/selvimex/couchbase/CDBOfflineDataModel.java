package com.selvimex.couchbase;

import com.couchbase.lite.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * One offline folder (brand) and the documents saved in it.
 */
public class CDBOfflineDataModel {
    private String brand;
    private List<Document> documentList = new ArrayList<>();

    public CDBOfflineDataModel(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public List<Document> getDocumentList() {
        return documentList;
    }
}
