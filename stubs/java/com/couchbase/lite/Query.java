// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served from Maven Central.
package com.couchbase.lite;

/**
 * A query over all documents of a database.
 */
public class Query {
    private final Database database;

    Query(Database database) {
        this.database = database;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        return new QueryEnumerator(database.allDocuments());
    }
}
