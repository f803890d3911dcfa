/*
 * Defines the local SQLite schema for two tables: search history, with one row per unique keyword,
 * and default result attributes, stored as a blob per entity name. Android's SQLiteOpenHelper
 * calls onCreate when the database file is first created and onUpgrade when the stored version is
 * older than DATABASE_VERSION. The upgrade drops both tables and recreates them, so a schema
 * change reaches existing installs only through a version bump that discards all saved rows.
 */
package com.selvimex.androidutils.lookupsearch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LookupSQLiteHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_HISTORY = "searchhistory";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_KEYWORD = "keyword";
	public static final String COLUMN_FAVOURITE = "favourite";

	public static final String TABLE_ENTITY_DEF_ATTRIBUTES 	= "entitydefattributes";
	public static final String COLUMN_ENTITY_NAME 			= "entity_name";// for one Entity
	public static final String COLUMN_ATTRIBUTES 			= "attributes";// To save default Attributes


	
	private static final String DATABASE_NAME = "registration.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
	 * which wipes both tables.
	 */
	private static final int DATABASE_VERSION = 2;
	
	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
		      + TABLE_HISTORY + "( " + COLUMN_ID
		      + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		      + COLUMN_KEYWORD + "  text UNIQUE, "
		      + COLUMN_FAVOURITE + " INTEGER);";

	/**
	 * With entity_name as the primary key, SQLite rejects a second row for the same entity instead
	 * of adding it, so updating an entity's attributes needs an update or replace rather than a
	 * plain insert.
	 */
	static final String DATABASE_CREATE_RESULT_DEF_ATTRIBUTES="create table "
			+ TABLE_ENTITY_DEF_ATTRIBUTES + "("
			+ COLUMN_ENTITY_NAME + " text not null, "
			+ COLUMN_ATTRIBUTES + " BLOB not null, "
			+"primary key("+COLUMN_ENTITY_NAME+") );";  // to avoid duplicates in the database of the entity

	
	/**
	 * Opens a file with the given name using the same schema and version, so several separate
	 * databases can share this layout.
	 */
	public LookupSQLiteHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}
	
	public LookupSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_RESULT_DEF_ATTRIBUTES);
	}
	
	@Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(LookupSQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // Both tables are dropped before onCreate runs because the CREATE statements have no IF
	    // NOT EXISTS clause and would fail on tables that already exist.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTITY_DEF_ATTRIBUTES);
	    onCreate(db);

	  }
	
}
