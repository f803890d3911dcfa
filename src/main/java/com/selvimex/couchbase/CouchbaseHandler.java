/*
 * Acts as the single entry point to the offline store. init opens the database through
 * CouchDBManager and starts a continuous pull replication, whose change events go to at most one
 * registered CDBPullListener. Documents are matched to a smart block by their "type" property and
 * to folders by their "folders" list. Every folder operation rewrites that list through
 * saveFolders. When a document loses its last folder it is deleted, together with its file
 * directory. Several public methods call init first, so the store opens on the first context any
 * of them receives.
 */
package com.selvimex.couchbase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.replicator.Replication;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The offline documents store: knowledge documents saved for offline use, each in one or more
 * folders (property "folders"), grouped by smart block (property "type"), with their files under
 * files/KNOWLEDGE_CNTR/&lt;type&gt;/&lt;id&gt;/.
 */
public class CouchbaseHandler {
    private static final String TAG = "CouchbaseHandler";
    private static final CouchbaseHandler instance = new CouchbaseHandler();

    private final CouchDBManager couchDBManager = new CouchDBManager();
    private Context context;
    private Replication pullReplication;
    private CDBPullListener pullListener;

    public static CouchbaseHandler getInstance() {
        return instance;
    }

    /** Opens the app's offline database and starts its pull replication, unless it is open already. */
    public synchronized void init(Context ctx) {
        // The stored context is an application context, so any context of the same app has the
        // same files directory and counts as already open. Repeated calls therefore return at
        // once, and the replication starts only once.
        if (ctx == null || (context != null && ctx.getFilesDir().equals(context.getFilesDir()))) {
            return;
        }
        try {
            // An earlier replication is stopped, and its listener dropped, before a database is
            // opened again.
            if (pullReplication != null) {
                pullReplication.stop();
                pullListener = null;
            }
            Database database = couchDBManager.open(ctx);
            context = ctx.getApplicationContext();
            pullReplication = database.createPullReplication(null);
            pullReplication.setContinuous(true);
            pullReplication.addChangeListener(new Replication.ChangeListener() {
                @Override
                public void changed(Replication.ChangeEvent event) {
                    // The field is copied into a local first, so a listener removed between the
                    // null check and the call cannot cause a NullPointerException.
                    CDBPullListener listener = pullListener;
                    if (listener != null) {
                        listener.onPull(event);
                    }
                }
            });
            pullReplication.start();
        } catch (CouchbaseLiteException e) {
            // context is assigned only after open succeeds. A failed open on the first call leaves
            // context null, so the next init tries again.
            Log.e(TAG, "Offline database not opened", e);
        }
    }

    public boolean isDataBaseCreated() {
        return couchDBManager.getDatabase() != null;
    }

    public CouchDBManager getCouchDBManager() {
        return couchDBManager;
    }

    /** The documents of the smart block (property "type"), or null when the store is not open. */
    public List<Document> getSBDocuments(String sbName) {
        // Returning null, rather than an empty list, tells callers the store is not open. An empty
        // list means only that no document matched.
        if (!isDataBaseCreated()) {
            return null;
        }
        List<Document> documents = new ArrayList<>();
        try {
            for (Document document : couchDBManager.getAllDocuments()) {
                Object type = document.getProperty("type");
                // The match ignores case, so type "Manuals" belongs to smart block "manuals".
                // Documents with no type are skipped.
                if (type != null && type.toString().equalsIgnoreCase(sbName)) {
                    documents.add(document);
                }
            }
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Documents not read", e);
            // A failed read also returns null, so callers cannot tell it apart from a store that
            // is not open.
            return null;
        }
        return documents;
    }

    public Document getDocumentIfExist(String id, String sbName) {
        if (!isDataBaseCreated() || id == null) {
            return null;
        }
        // getExistingDocument returns null for an unknown id instead of creating an empty
        // document.
        return couchDBManager.getDatabase().getExistingDocument(id);
    }

    public Document createKCDocument(Activity activity, Map<String, Object> properties) {
        // Opening the store here lets the first save work even when nothing has called init yet.
        init(activity);
        try {
            return couchDBManager.createDocument(properties);
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Document not saved", e);
            return null;
        }
    }

    public boolean updateDocument(Document document, Map<String, Object> properties) {
        try {
            couchDBManager.updateDocument(document, properties);
            return true;
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Document not updated", e);
            return false;
        }
    }

    /** The folders of the documents, each with its documents, in the order first met. */
    public List<CDBOfflineDataModel> getOfflineList(List<Document> documents) {
        if (documents == null) {
            return null;
        }
        // A LinkedHashMap keeps folders in the order they are first met. A document in two folders
        // goes into both models. For example, A in [x, y] and B in [y] give x:[A] and y:[A, B].
        Map<String, CDBOfflineDataModel> folders = new LinkedHashMap<>();
        for (Document document : documents) {
            for (String folder : foldersOf(document)) {
                CDBOfflineDataModel model = folders.get(folder);
                if (model == null) {
                    model = new CDBOfflineDataModel(folder);
                    folders.put(folder, model);
                }
                model.getDocumentList().add(document);
            }
        }
        return new ArrayList<>(folders.values());
    }

    public List<String> getFolders(List<Document> documents) {
        // A LinkedHashSet drops repeated folder names and keeps the order in which they were first
        // seen.
        Collection<String> folders = new LinkedHashSet<>();
        if (documents != null) {
            for (Document document : documents) {
                folders.addAll(foldersOf(document));
            }
        }
        return new ArrayList<>(folders);
    }

    public boolean isDocumentPresentInFolder(Document document, String folder) {
        for (String name : foldersOf(document)) {
            // This match ignores case. renameFolder, deleteFolder, deleteDocument and moveDocument
            // instead match folder names exactly.
            if (name.equalsIgnoreCase(folder)) {
                return true;
            }
        }
        return false;
    }

    public boolean renameFolder(String oldName, String newName, List<Document> documents) {
        boolean renamed = false;
        if (documents != null) {
            for (Document document : documents) {
                List<String> folders = foldersOf(document);
                // indexOf finds only the first exact match. saveFolders then drops duplicates, so
                // renaming x to y in [x, y] gives [y, y], which is saved as [y].
                int index = folders.indexOf(oldName);
                if (index >= 0) {
                    folders.set(index, newName);
                    // With |= the result stays true once any document has been saved, so true
                    // means at least one changed, not that all did.
                    renamed |= saveFolders(document, folders);
                }
            }
        }
        return renamed;
    }

    /** Takes the folder off each of its documents; a document left in no folder is deleted. */
    public boolean deleteFolder(Activity activity, String folder, List<Document> documents) {
        boolean deleted = false;
        if (documents != null) {
            // The loop runs over a copy because deleteDocument can remove entries from documents,
            // which would make iterating the original throw ConcurrentModificationException.
            for (Document document : new ArrayList<>(documents)) {
                if (foldersOf(document).contains(folder)) {
                    deleted |= deleteDocument(activity, document, folder, documents) != null;
                }
            }
        }
        return deleted;
    }

    /**
     * Takes the document out of the folder, deleting it and its files when it is in no other
     * folder. Returns the folder, or null when nothing changed.
     */
    public String deleteDocument(Activity activity, Document document, String folder, List<Document> documents) {
        init(activity);
        if (document == null) {
            return null;
        }
        List<String> folders = foldersOf(document);
        // remove takes out only the first exact match. A folder the document is not in returns
        // null without writing anything.
        if (!folders.remove(folder)) {
            return null;
        }
        if (folders.isEmpty()) {
            if (!deleteDocument(document)) {
                return null;
            }
            if (documents != null) {
                // The document is also dropped from the caller's list, so that list must be
                // mutable and stays in step with the store.
                documents.remove(document);
            }
            return folder;
        }
        return saveFolders(document, folders) ? folder : null;
    }

    /** Deletes the document and its files. */
    public boolean deleteDocument(Document document) {
        // type and id are read before the delete, so the file path is built from the live
        // revision.
        Object type = document.getProperty("type");
        Object id = document.getProperty("id");
        try {
            couchDBManager.deleteDocument(document);
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Document not deleted", e);
            return false;
        }
        // Files are removed only after the store delete has succeeded, and only when init has
        // stored a context.
        if (context != null && type != null && id != null) {
            // Slashes in the id become underscores, so an id such as a/b names the single
            // directory a_b instead of a nested path.
            deleteFiles(getOutputDirectory(type.toString(), id.toString().replace("/", "_"), context));
        }
        return true;
    }

    public boolean copyDocument(Document document, String folder) {
        List<String> folders = foldersOf(document);
        // Adding a folder the document already has saves the same list again, because saveFolders
        // drops the duplicate.
        folders.add(folder);
        return saveFolders(document, folders);
    }

    /** Moves the document from one folder to another; returns the new folder, or null. */
    public String moveDocument(Document document, String from, String to, List<Document> documents) {
        List<String> folders = foldersOf(document);
        int index = folders.indexOf(from);
        if (index < 0) {
            return null;
        }
        // The folder is replaced in place so it keeps its position. If the document is already in
        // to, saveFolders merges the two: moving x to y in [x, y] saves [y].
        folders.set(index, to);
        return saveFolders(document, folders) ? to : null;
    }

    public File getDirectory(String name, Context ctx) {
        // Calling this also opens the store, as a side effect.
        init(ctx);
        File directory = new File(ctx.getFilesDir(), name);
        // The result of mkdirs is ignored. An existing directory is returned as it is.
        directory.mkdirs();
        return directory;
    }

    /** files/KNOWLEDGE_CNTR/&lt;type&gt;/&lt;id&gt;/, ending with a separator. */
    public String getOutputDirectoryPath(String type, String id, Context ctx) {
        return getOutputDirectory(type, id, ctx).getPath() + File.separator;
    }

    public File getOutputDirectory(String type, String id, Context ctx) {
        // Only files/KNOWLEDGE_CNTR is created here. The type and id levels exist only after
        // something writes into them.
        return new File(new File(getDirectory("KNOWLEDGE_CNTR", ctx), type), id);
    }

    public void addPullListener(CDBPullListener listener) {
        // Only one listener is held at a time, so a new one replaces the previous one.
        pullListener = listener;
    }

    public void removePullListener() {
        pullListener = null;
    }

    private static List<String> foldersOf(Document document) {
        List<String> folders = new ArrayList<>();
        Object value = document.getProperty("folders");
        // A missing folders property, or one that is not a collection, gives an empty list. The
        // list returned is new, so callers can change it without touching the document.
        if (value instanceof Collection) {
            for (Object folder : (Collection<?>) value) {
                folders.add(String.valueOf(folder));
            }
        }
        return folders;
    }

    private boolean saveFolders(Document document, List<String> folders) {
        // All current properties are copied, including _rev, so putProperties updates this
        // revision. The LinkedHashSet drops repeated names and keeps first-seen order.
        Map<String, Object> properties = new HashMap<>(document.getProperties());
        properties.put("folders", new ArrayList<>(new LinkedHashSet<>(folders)));
        return updateDocument(document, properties);
    }

    private static void deleteFiles(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there. Children are deleted before their parent because a directory that still has
        // entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
    /**
     * The smart block (document type) of a knowledge search entity: the item source that names
     * the entity in the asset knowledge_entity_type.properties, else the entity in lower case.
     */
    public String getSBNameFromEntityName(String entityName) {
        if (entityName == null) {
            return null;
        }
        // The stored application context is used when there is one. Before init, the activity from
        // KnowledgeCenterSpecs is used instead.
        Context ctx = context != null ? context : KnowledgeCenterSpecs.getInstance().getActivityInstance();
        if (ctx != null) {
            Properties types = new Properties();
            // The asset is read again on every call. If it cannot be read, the properties stay
            // empty and the lower-cased entity name is returned.
            try (InputStream stream = ctx.getAssets().open("knowledge_entity_type.properties")) {
                types.load(stream);
            } catch (IOException e) {
                Log.e(TAG, "Knowledge entity types not read", e);
            }
            for (String sbName : types.stringPropertyNames()) {
                // Keys are smart block names and values are entity names, compared ignoring case;
                // for example, a line kb=Article maps entity ARTICLE to kb. Property order is not
                // defined, so when two keys name the same entity, either key may be returned.
                if (!sbName.equals("searchentity") && entityName.equalsIgnoreCase(types.getProperty(sbName))) {
                    return sbName;
                }
            }
        }
        return entityName.toLowerCase();
    }

    /** The document type under which the entity's downloads are kept: its smart block. */
    public String getSBTypeValueFromEntityName(String entityName) {
        return getSBNameFromEntityName(entityName);
    }

    /** The document type of an item source (a smart block code such as SB_KNOWLEDGE_CENTER). */
    public String getSBTypeNameFromSBSrc(String sbSrc) {
        return sbSrc == null ? null : sbSrc.toLowerCase();
    }

    /** files/KNOWLEDGE_CNTR/&lt;type&gt;/, the folder of the type's downloads. */
    public File getSBTypeDirectory(String type, Context ctx) {
        return new File(getDirectory("KNOWLEDGE_CNTR", ctx), type);
    }

    /** Whether the files of the document are on the device. */
    public Boolean isSBDocumentDownloaded(Document document, String sbName) {
        Object type = document.getProperty("type");
        Object id = document.getProperty("id");
        // The path is built from the stored context, so the result is always false before init has
        // run.
        if (context == null || type == null || id == null) {
            return false;
        }
        String[] files = getOutputDirectory(type.toString(), id.toString().replace("/", "_"), context).list();
        // list() returns null for a missing directory, so a missing or empty directory counts as
        // not downloaded.
        return files != null && files.length > 0;
    }

    /**
     * Whether records of the smart block are kept in the offline store: the store is open, and
     * ENABLE_PDI_OFFLINE is on for inspection sources (SB_INSPECTION, SB_FORMS), ENABLE_KC_OFFLINE
     * for the others.
     */
    public boolean isOfflineEnableForSB(Activity activity, String sbName) {
        if (!isDataBaseCreated() || sbName == null) {
            return false;
        }
        // Source names are compared ignoring case, so "sb_forms" also selects the inspection
        // feature flag.
        boolean inspection = sbName.equalsIgnoreCase("SB_INSPECTION") || sbName.equalsIgnoreCase("SB_FORMS");
        return com.selvimex.privileges.cc_privileges.AccessControlManager.getInstance().isFeatureIncluded(activity,
                inspection ? "ENABLE_PDI_OFFLINE" : "ENABLE_KC_OFFLINE");
    }
}
