package com.selvimex.androidutils.lookupsearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;

import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the cached result columns of an entity (table entitydefattributes of
 * {@link LookupSQLiteHelper}), kept as the JSON of a ResultAttribute array.
 */
public class LookupDataBaseHelper {

	private final LookupSQLiteHelper dbHelper;

	public LookupDataBaseHelper(Context context) {
		dbHelper = new LookupSQLiteHelper(context);
	}

	public LookupDataBaseHelper(Context context, String dbName) {
		dbHelper = new LookupSQLiteHelper(context, dbName);
	}

	public boolean isEntityDefAttributesSaved(String entityName) {
		return getResultDefAttributes(entityName) != null;
	}

	/** The cached columns of the entity, or null when none are saved. */
	public ResultAttribute[] getResultDefAttributes(String entityName) {
		if (entityName == null) {
			return null;
		}
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(LookupSQLiteHelper.TABLE_ENTITY_DEF_ATTRIBUTES,
				new String[] { LookupSQLiteHelper.COLUMN_ATTRIBUTES },
				LookupSQLiteHelper.COLUMN_ENTITY_NAME + " = ?", new String[] { entityName }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			String json = new String(cursor.getBlob(0), StandardCharsets.UTF_8);
			return new Gson().fromJson(json, ResultAttribute[].class);
		} finally {
			cursor.close();
		}
	}

	/** Saves (or replaces) the entity's columns. */
	public void saveEntityDefAttributes(String entityName, ResultAttribute[] attributes) {
		if (entityName == null || attributes == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(LookupSQLiteHelper.COLUMN_ENTITY_NAME, entityName);
		values.put(LookupSQLiteHelper.COLUMN_ATTRIBUTES, new Gson().toJson(attributes).getBytes(StandardCharsets.UTF_8));
		dbHelper.getWritableDatabase().insertWithOnConflict(LookupSQLiteHelper.TABLE_ENTITY_DEF_ATTRIBUTES, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
