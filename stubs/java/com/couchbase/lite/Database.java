// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served from Maven Central.
package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.couchbase.lite.replicator.Replication;

/**
 * A local document store: each document is a JSON file named by its id in the database folder.
 * Every save or delete is passed to the database's started replications as a change.
 */
public class Database {
    private final String name;
    private final File directory;
    private final Map<String, Document> documents = new TreeMap<>();
    private final List<Replication> replications = new CopyOnWriteArrayList<>();

    Database(String name, File directory) {
        this.name = name;
        this.directory = directory;
        directory.mkdirs();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.endsWith(".json")) {
                    Map<String, Object> properties = read(file);
                    if (properties != null) {
                        String id = fileName.substring(0, fileName.length() - 5);
                        documents.put(id, new Document(this, id, properties));
                    }
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    /** The stored document of the id, or a new unsaved one with that id. */
    public synchronized Document getDocument(String id) {
        Document document = documents.get(id);
        return document != null ? document : new Document(this, id, null);
    }

    /** The stored document of the id, or null. */
    public synchronized Document getExistingDocument(String id) {
        return documents.get(id);
    }

    /** A new unsaved document with a generated id. */
    public Document createDocument() {
        return new Document(this, UUID.randomUUID().toString().replace("-", ""), null);
    }

    public Query createAllDocumentsQuery() {
        return new Query(this);
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this);
    }

    synchronized List<Document> allDocuments() {
        return new ArrayList<>(documents.values());
    }

    synchronized void save(Document document, Map<String, Object> properties) throws CouchbaseLiteException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(document.getId())), StandardCharsets.UTF_8)) {
            new Gson().toJson(properties, writer);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot save " + document.getId(), e);
        }
        documents.put(document.getId(), document);
        changed();
    }

    synchronized void remove(Document document) throws CouchbaseLiteException {
        File file = file(document.getId());
        if (file.exists() && !file.delete()) {
            throw new CouchbaseLiteException("Cannot delete " + document.getId(), null);
        }
        documents.remove(document.getId());
        changed();
    }

    /** Replications started on this database hear of the change. */
    public void addReplication(Replication replication) {
        replications.add(replication);
    }

    public void removeReplication(Replication replication) {
        replications.remove(replication);
    }

    private void changed() {
        for (Replication replication : replications) {
            replication.fireChange();
        }
    }

    private File file(String id) {
        return new File(directory, id.replace('/', '_') + ".json");
    }

    private static Map<String, Object> read(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
