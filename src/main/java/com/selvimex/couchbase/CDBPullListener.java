package com.selvimex.couchbase;

import com.couchbase.lite.replicator.Replication;

/**
 * Hears each change that the pull replication brings into the offline store.
 */
public interface CDBPullListener {
    void onPull(Replication.ChangeEvent replication);
}
