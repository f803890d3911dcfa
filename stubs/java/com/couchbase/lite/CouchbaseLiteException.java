// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served from Maven Central.
package com.couchbase.lite;

/**
 * A failure of the local document store.
 */
public class CouchbaseLiteException extends Exception {

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
