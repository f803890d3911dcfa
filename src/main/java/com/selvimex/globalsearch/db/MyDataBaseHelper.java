package com.selvimex.globalsearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the global search: the keywords searched in each smart block, with their
 * favourite flag.
 */
public class MyDataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "global_search.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_KEYWORDS = "keywords";

	public MyDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_KEYWORDS + " (keyword TEXT NOT NULL, smart_block TEXT NOT NULL,"
				+ " favourite INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (keyword, smart_block))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the keyword of the smart block with the favourite flag (1 or 0). */
	public void setFavourite(String keyword, String smartBlock, int favourite) {
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		values.put("smart_block", smartBlock);
		values.put("favourite", favourite);
		getWritableDatabase().insertWithOnConflict(TABLE_KEYWORDS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static final String TABLE_ENTITY_DEF_ATTRIBUTES = "entity_def_attributes";

	/** The entity's cached result columns, kept as the JSON of a ResultAttribute array. */
	private SQLiteDatabase entityDefAttributesTable() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ENTITY_DEF_ATTRIBUTES
				+ " (entity_name TEXT PRIMARY KEY, attributes TEXT NOT NULL, result_defn TEXT)");
		return db;
	}

	public boolean isEntityDefAttributesSaved(String entityName) {
		return getResultDefAttributes(entityName) != null;
	}

	/** The cached result columns of the entity, or null when none are saved. */
	public com.selvimex.domain.savedsearchdetail.ResultAttribute[] getResultDefAttributes(String entityName) {
		if (entityName == null) {
			return null;
		}
		android.database.Cursor cursor = entityDefAttributesTable().query(TABLE_ENTITY_DEF_ATTRIBUTES,
				new String[] { "attributes" }, "entity_name = ?", new String[] { entityName }, null, null, null);
		try {
			return cursor.moveToFirst() ? new com.google.gson.Gson().fromJson(cursor.getString(0),
					com.selvimex.domain.savedsearchdetail.ResultAttribute[].class) : null;
		} finally {
			cursor.close();
		}
	}

	/** Saves (or replaces) the entity's result columns and, when given, its result definition. */
	public void saveEntityDefAttributes(String entityName, com.selvimex.domain.savedsearchdetail.ResultAttribute[] attributes,
			String resultDefn) {
		if (entityName == null || attributes == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("entity_name", entityName);
		values.put("attributes", new com.google.gson.Gson().toJson(attributes));
		values.put("result_defn", resultDefn);
		entityDefAttributesTable().insertWithOnConflict(TABLE_ENTITY_DEF_ATTRIBUTES, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
