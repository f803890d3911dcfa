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
}
