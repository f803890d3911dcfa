package com.selvimex.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's local data sources: the open database handle, set by open().
 */
public abstract class MizeDataSource {

	protected SQLiteDatabase database;

	/** Opens the database into {@link #database}. */
	public abstract void open() throws SQLException;

	/** Whether the database has been opened and is still open. */
	public boolean dbIsOpen() {
		return database != null && database.isOpen();
	}
}
