/*
 * Keeps the knowledge search's local data in two tables, and every read goes through queryOne,
 * which fetches one column of the row whose key matches. Keyword rows are written whole, so saving
 * a keyword again replaces its favourite flag. Entity rows are filled one JSON column at a time,
 * so a column is updated in place when the row exists and inserted otherwise. Gson turns the
 * attribute arrays and lists into JSON on save and back on read.
 */
package com.selvimex.knowledgecenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;

import java.util.List;

/**
 * Local store of the knowledge search: the keywords searched, each with its favourite flag, and per
 * search entity the result attributes and facet attributes of its definition (kept as JSON).
 */
public class KCDataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "kc_search.db";
	/**
	 * onCreate runs only when the database file is first made, so the tables it creates exist
	 * before any query here.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_KEYWORDS = "keywords";
	private static final String TABLE_ENTITY_DEF = "entity_definition";

	public KCDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The keyword is the primary key, so each keyword has one row, and favourite is 0 unless a
		// value is given.
		db.execSQL("CREATE TABLE " + TABLE_KEYWORDS
				+ " (keyword TEXT PRIMARY KEY, favourite INTEGER NOT NULL DEFAULT 0)");
		// Each entity has one row, and both JSON columns may be NULL, so a row can hold facets
		// without result attributes or the reverse.
		db.execSQL("CREATE TABLE " + TABLE_ENTITY_DEF
				+ " (entity_name TEXT PRIMARY KEY, result_attributes TEXT, facet_attributes TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isExist(String keyword) {
		return queryOne(TABLE_KEYWORDS, "keyword", "keyword", keyword) != null;
	}

	/** 1 when the keyword is a favourite, else 0. */
	public int isFavourite(String keyword) {
		// The INTEGER column is read as text, such as "1", and parsed; an unknown keyword gives 0.
		String favourite = queryOne(TABLE_KEYWORDS, "favourite", "keyword", keyword);
		return favourite != null ? Integer.parseInt(favourite) : 0;
	}

	public void saveKeyWord(String keyword, int favourite) {
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		values.put("favourite", favourite);
		// CONFLICT_REPLACE overwrites an existing keyword's row, so saving "tax" with 0 after it
		// was 1 clears the flag.
		getWritableDatabase().insertWithOnConflict(TABLE_KEYWORDS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Goes through the same replacing insert, so it also adds a keyword that was never saved.
	 */
	public void setFavourite(String keyword, int favourite) {
		saveKeyWord(keyword, favourite);
	}

	/**
	 * A row that exists but has a NULL result_attributes column reads as null, so it counts as not
	 * saved.
	 */
	public boolean isEntityDefAttributesSaved(String entityName) {
		return queryOne(TABLE_ENTITY_DEF, "result_attributes", "entity_name", entityName) != null;
	}

	public boolean isFacetAttrSaved(String entityName) {
		return queryOne(TABLE_ENTITY_DEF, "facet_attributes", "entity_name", entityName) != null;
	}

	public ResultAttribute[] getResultDefAttributes(String entityName) {
		String json = queryOne(TABLE_ENTITY_DEF, "result_attributes", "entity_name", entityName);
		return json != null ? new Gson().fromJson(json, ResultAttribute[].class) : null;
	}

	public List<String> getFacetAttributes(String entityName) {
		String json = queryOne(TABLE_ENTITY_DEF, "facet_attributes", "entity_name", entityName);
		// The TypeToken carries the full List<String> type, which a plain class literal cannot
		// give Gson.
		return json != null ? new Gson().<List<String>>fromJson(json,
				new TypeToken<List<String>>() {
				}.getType()) : null;
	}

	public void saveEntityDefAttributes(String entityName, ResultAttribute[] attributes) {
		saveEntityColumn(entityName, "result_attributes", new Gson().toJson(attributes));
	}

	public void saveFacetAttrs(String entityName, List<String> facetAttrs) {
		saveEntityColumn(entityName, "facet_attributes", new Gson().toJson(facetAttrs));
	}

	private void saveEntityColumn(String entityName, String column, String json) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(column, json);
		// Updating first keeps the row's other JSON column; saving facets for an entity with
		// stored result attributes changes one row and leaves them as they were.
		if (db.update(TABLE_ENTITY_DEF, values, "entity_name = ?", new String[] { entityName }) == 0) {
			values.put("entity_name", entityName);
			db.insert(TABLE_ENTITY_DEF, null, values);
		}
	}

	/** The column of the row whose key column equals the value, or null. */
	private String queryOne(String table, String column, String keyColumn, String value) {
		// A null key returns null without querying, so a null keyword or entity reads as absent.
		if (value == null) {
			return null;
		}
		Cursor cursor = getReadableDatabase().query(table, new String[] { column },
				keyColumn + " = ?", new String[] { value }, null, null, null);
		try {
			// Only the first row is read; the key columns are primary keys, so at most one row
			// matches.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
