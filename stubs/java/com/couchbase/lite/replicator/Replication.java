// Stand-in for Couchbase Lite 1.x (com.couchbase.lite.replicator), which is not served from Maven Central.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A pull replication into a local database. With no sync server here, a started replication
 * reports each change written to its database to its change listeners.
 */
public class Replication {
    private final Database database;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean running;

    public Replication(Database database) {
        this.database = database;
    }

    public void setContinuous(boolean continuous) {
    }

    public void start() {
        if (!running) {
            running = true;
            database.addReplication(this);
        }
    }

    public void stop() {
        running = false;
        database.removeReplication(this);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /** Called by the database after a document is saved or deleted. */
    public void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.changed(event);
        }
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;

        public ChangeEvent(Replication source) {
            this.source = source;
        }

        public Replication getSource() {
            return source;
        }
    }
}
