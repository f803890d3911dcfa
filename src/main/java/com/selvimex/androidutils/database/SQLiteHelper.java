/*
 * Opens and versions the local "users.db" SQLite database and exposes its table and column names
 * as public constants for other code. onCreate builds six tables for catalogs, localized labels
 * and messages, catalog refresh entries, per-user locales and users. onUpgrade drops all six and
 * calls onCreate again, so any version bump discards stored rows rather than migrating them.
 */
package com.selvimex.androidutils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

	// Database table values
	public static final String TABLE_LOCALE_LABELS = "localizationlabels";
	/**
	 * Its rows match the labels table except that label_value may be null and there is no
	 * description column.
	 */
	public static final String TABLE_LOCALE_MESSAGES = "localizationmessages";
	public static final String TABLE_USER_LOCALES = "user_locales";
	public static final String TABLE_USER = "user";
	public static final String TABLE_CATALOGS = "catalogs";
	public static final String COLUMN_TENANT_ID = "tenant_id",
			COLUMN_LANGUAGE_CODE = "language_code",
			COLUMN_COUNTRY_CODE = "country_code",
			COLUMN_LABEL_CODE = "label_code",
			COLUMN_LABEL_VALUE = "label_value",
			COLUMN_LOCALE = "locale",
			COLUMN_USER_ID = "user_id",					
			COLUMN_USER = "user", 
			COLUMN_LAST_ACCESSED_TIME = "last_accessed_time",
			COLUMN_DESCRIPTION="description",
			COLUMN_CATALOG = "catalog",
			COLUMN_CATALOG_ID = "catalog_id";
	public static final String DEFAULT_COUNTRY_CODE = "USA";
	public static final String DEFAULT_LANGUAGE_CODE = "eng";

	private static final String DATABASE_NAME = "users.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which empties
	 * every table.
	 */
	private static final int DATABASE_VERSION = 16;

	// Localization labels table create statement
	protected static final String DATABASE_CREATE_LOCALE_LABELS = "create table "
			+ TABLE_LOCALE_LABELS + "(" 
			+ COLUMN_TENANT_ID + " text not null, "
			+ COLUMN_LANGUAGE_CODE + " text not null, "
			+ COLUMN_COUNTRY_CODE + " text not null, "			
			+ COLUMN_LABEL_VALUE + " text not null, "			
			+ COLUMN_LAST_ACCESSED_TIME + " text not null, "			
			+ COLUMN_LABEL_CODE + " text not null, "
			+ COLUMN_DESCRIPTION + " text"
			+ ");";
	
	// Localization messages table create statement
	protected static final String DATABASE_CREATE_LOCALE_MESSAGES = "create table "
			+ TABLE_LOCALE_MESSAGES + "(" 
			+ COLUMN_TENANT_ID + " text not null, "
			+ COLUMN_LANGUAGE_CODE + " text not null, "
			+ COLUMN_COUNTRY_CODE + " text not null, "			
			+ COLUMN_LABEL_VALUE + " text, "			
			+ COLUMN_LAST_ACCESSED_TIME + " text not null, "			
			+ COLUMN_LABEL_CODE + " text not null"						
			+ ");";

	/**
	 * catalog_id is the primary key, so a plain insert of a second row with the same id is
	 * rejected with a constraint error.
	 */
	private static final String DATABASE_CREATE_CATALOG = "create table " + TABLE_CATALOGS + "("
			+ COLUMN_CATALOG + " text not null, "
			+ COLUMN_CATALOG_ID+  " text not null primary key"
			+ ");";

	/**
	 * Keyed by user_id, allowing at most one locale row per user.
	 */
	private static final String DATABASE_CREATE_LOCALE = "create table " + TABLE_USER_LOCALES + "("
			+ COLUMN_LOCALE + " text not null, "
			+ COLUMN_USER_ID  + " text not null primary key"
			+ ");";	
	
	/**
	 * A single text column with no key, so nothing prevents duplicate rows.
	 */
	private static final String DATABASE_CREATE_USER = "create table " + TABLE_USER + "("
			+ COLUMN_USER + " text not null"
			+ ");";
	
	public static final String TABLE_CATALOG_REFRESH = "refreshcatalogs";
	public static final String COLUMN_CATALOG_NAME = "catalog_name",
			COLUMN_DEFAULT_ITEM_CODE = "defaultItemCode",
			COLUMN_DEFAULT_ITEM_NAME = "defaultItemName",
			COLUMN_CATALOG_ENTRY_CACHES= "catalog_entry_caches";			
	/**
	 * Unlike the catalogs table this one has no primary key, so several rows for the same tenant,
	 * language, country and catalog can exist; every column is required.
	 */
	protected static final String DATABASE_CREATE_CATALOG_LABELS = "create table " + TABLE_CATALOG_REFRESH + "("
			+ COLUMN_TENANT_ID + " text not null, "
			+ COLUMN_LANGUAGE_CODE + " text not null, "
			+ COLUMN_COUNTRY_CODE + " text not null, "		
			+ COLUMN_CATALOG_ID + " text not null, "
			+ COLUMN_CATALOG_NAME + " text not null, "		
			+ COLUMN_DEFAULT_ITEM_CODE + " text not null, "
			+ COLUMN_DEFAULT_ITEM_NAME + " text not null, "
			+ COLUMN_CATALOG_ENTRY_CACHES + " text not null, "			
			+ COLUMN_LAST_ACCESSED_TIME + " text not null"
			+ ");";	
	
	/**
	 * Holds the same string as COLUMN_CATALOG_ID.
	 */
	public static final String CATALOG_ID = "catalog_id";
	
	public SQLiteHelper(Context context) {
		// A null cursor factory gives the default cursors; the file is created or upgraded lazily
		// on the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// None of these statements references another table, so their order does not matter; a new
		// table has to be added both here and to the drop list in onUpgrade.
		database.execSQL(DATABASE_CREATE_CATALOG);
		database.execSQL(DATABASE_CREATE_LOCALE_LABELS);
		database.execSQL(DATABASE_CREATE_LOCALE_MESSAGES);
		database.execSQL(DATABASE_CREATE_CATALOG_LABELS);
		database.execSQL(DATABASE_CREATE_LOCALE);
		database.execSQL(DATABASE_CREATE_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		// The framework calls onUpgrade only when the stored version is lower, so this guard
		// normally holds; with an equal or lower newVersion nothing is dropped.
		if(newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALE_LABELS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALE_MESSAGES);
			db.execSQL("DROP TABLE IF EXISTS " + SQLiteHelper.TABLE_CATALOG_REFRESH);
			db.execSQL("DROP TABLE IF EXISTS " + SQLiteHelper.TABLE_CATALOGS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOCALES);
			db.execSQL("DROP TABLE IF EXISTS " + SQLiteHelper.TABLE_USER);

			// Rebuilding through onCreate keeps the upgraded schema identical to a fresh install,
			// e.g. going from 15 to 16 ends with six empty tables.
			onCreate(db);
		}
	}

}
