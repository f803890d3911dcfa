package com.selvimex.syncengine;

import android.content.Context;

/**
 * The sync engine: keeps the application context its local sync store works with, set at start-up.
 */
public class SyncHandler {

	private static final SyncHandler instance = new SyncHandler();
	private Context context;

	public static SyncHandler getInstance() {
		return instance;
	}

	/** Sets up the local sync store for the app. */
	public void initRealm(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The client meta stored for the tenant's inbox (local store key "<tenantId>_CLIENT_META_INBOX"),
	 * one data object per stored reply; empty when none is stored.
	 */
	public java.util.List<DataObject> getClientMetaInboxData(android.app.Activity activity, String tenantId) {
		java.util.List<DataObject> data = new java.util.ArrayList<DataObject>();
		String stored = new com.selvimex.offlinedataapi.OfflineDataHelper().getEntityFromDB(activity, tenantId + "_CLIENT_META_INBOX");
		if (stored != null) {
			data.add(new DataObject(tenantId + "_CLIENT_META_INBOX", stored));
		}
		return data;
	}
}
