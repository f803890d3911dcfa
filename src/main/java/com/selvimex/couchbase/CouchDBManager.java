/*
 * Wraps one Couchbase Lite database named offline_documents. getAllDocuments and createDocument
 * use the database field that open() sets, so open() must run before them. getRecord,
 * updateDocument and deleteDocument work on the document passed in and never touch that field.
 * Writes hand a whole property map to putProperties.
 */
package com.selvimex.couchbase;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.android.AndroidContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens the offline database and reads, writes and deletes its documents.
 */
public class CouchDBManager {
    public static final String DATABASE_NAME = "offline_documents";

    private Database database;

    /**
     * Each call builds a new Manager from the application context, not from the given context, and
     * replaces the stored database handle.
     */
    public synchronized Database open(Context context) throws CouchbaseLiteException {
        Manager manager = new Manager(new AndroidContext(context.getApplicationContext()), Manager.DEFAULT_OPTIONS);
        database = manager.getDatabase(DATABASE_NAME);
        return database;
    }

    public Database getDatabase() {
        return database;
    }

    public Object getRecord(Document document, String key) {
        return document.getProperty(key);
    }

    public List<Document> getAllDocuments() throws CouchbaseLiteException {
        List<Document> documents = new ArrayList<>();
        // The all-documents query returns every document in the database. Callers filter the list
        // themselves, for example by type.
        QueryEnumerator rows = database.createAllDocumentsQuery().run();
        while (rows.hasNext()) {
            documents.add(rows.next().getDocument());
        }
        return documents;
    }

    public Document createDocument(Map<String, Object> properties) throws CouchbaseLiteException {
        Object id = properties.get("id");
        // A map with an "id" entry is saved under that id, and getDocument returns either the
        // existing document or a new one with that id. Without an "id" entry the database assigns
        // the id.
        Document document = id != null ? database.getDocument(id.toString()) : database.createDocument();
        // For an existing document, the map must carry its current _rev, or Couchbase Lite rejects
        // the write as a conflict.
        document.putProperties(properties);
        return document;
    }

    public void updateDocument(Document document, Map<String, Object> properties) throws CouchbaseLiteException {
        document.putProperties(properties);
    }

    public void deleteDocument(Document document) throws CouchbaseLiteException {
        document.delete();
    }
}
