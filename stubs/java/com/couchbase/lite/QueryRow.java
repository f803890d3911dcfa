// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served from Maven Central.
package com.couchbase.lite;

/**
 * One row of a query.
 */
public class QueryRow {
    private final Document document;

    QueryRow(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
