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
}
