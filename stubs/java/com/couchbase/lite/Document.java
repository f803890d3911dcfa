// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served from Maven Central.
package com.couchbase.lite;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One stored document: an id and its properties.
 */
public class Document {
    private final Database database;
    private final String id;
    private Map<String, Object> properties;

    Document(Database database, String id, Map<String, Object> properties) {
        this.database = database;
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public Database getDatabase() {
        return database;
    }

    /** The saved properties, or null for a document never saved. */
    public Map<String, Object> getProperties() {
        return properties == null ? null : Collections.unmodifiableMap(properties);
    }

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /** Replaces the properties with these and saves the document. */
    public void putProperties(Map<String, Object> newProperties) throws CouchbaseLiteException {
        Map<String, Object> copy = new HashMap<>(newProperties);
        database.save(this, copy);
        properties = copy;
    }

    public boolean delete() throws CouchbaseLiteException {
        database.remove(this);
        properties = null;
        return true;
    }
}
