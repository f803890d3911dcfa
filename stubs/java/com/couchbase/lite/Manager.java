// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served from Maven Central.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the local databases, each a folder under files/couchbase.
 */
public class Manager {
    public static final Object DEFAULT_OPTIONS = null;

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, Object options) {
        directory = new File(context.getFilesDir(), "couchbase");
    }

    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(name, new File(directory, name));
            databases.put(name, database);
        }
        return database;
    }
}
