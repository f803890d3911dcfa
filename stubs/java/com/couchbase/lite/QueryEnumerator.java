// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served from Maven Central.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

/**
 * The rows of a query, one per document.
 */
public class QueryEnumerator implements Iterator<QueryRow> {
    private final Iterator<Document> documents;

    QueryEnumerator(List<Document> documents) {
        this.documents = documents.iterator();
    }

    @Override
    public boolean hasNext() {
        return documents.hasNext();
    }

    @Override
    public QueryRow next() {
        return new QueryRow(documents.next());
    }
}
