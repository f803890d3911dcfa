/*
 * Keeps two SQLite tables in one database file. The entities table maps a text key to a JSON
 * string. The recents table holds one row per id and entity type, with the record's JSON, its
 * action code, its dates and the time it was last touched. Each public method opens its own helper
 * and database, runs one statement or query, and closes the database before returning, so no
 * connection is held between calls. Reads of recents are sorted by the stored access time, which
 * every save overwrites.
 */
package com.selvimex.offlinedataapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A local store in SQLite: JSON text by key (metadata, definitions, cached lists) and the records the user
 * opened recently, by entity type.
 */
public class OfflineDataHelper {

    private static final String DB_NAME = "mize_offline_data.db";
    /**
     * With the version fixed at 1, Helper.onCreate runs only when the database file does not yet
     * exist.
     */
    private static final int DB_VERSION = 1;

    /** The stored JSON of the key, or null. */
    public String getEntityFromDB(Context context, String key) {
        // Opening the database the first time creates both tables through Helper.onCreate.
        SQLiteDatabase db = new Helper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT json FROM entities WHERE entity_key = ?", new String[]{key});
        try {
            // Only the first row is read, and since entity_key is the primary key there is at most
            // one; an absent key gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /** Stores the JSON under the key, replacing what was there. */
    public void saveOrUpdateEntityToDB(Context context, String key, String json) {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("entity_key", key);
        values.put("json", json);
        // Because entity_key is the primary key, a second save with the same key deletes the old
        // row and inserts the new one.
        db.insertWithOnConflict("entities", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /** Records that the user acted on a record (by id and entity type); a repeat moves it to the top. */
    public void saveOrUpdateToRecents(Context context, String id, String entityType, String actionCode, String selItemJSON,
            String createdDate, String updatedDate) {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("entity_type", entityType);
        values.put("action_code", actionCode);
        values.put("sel_item_json", selItemJSON);
        values.put("created_date", createdDate);
        values.put("updated_date", updatedDate);
        // Milliseconds at save time. getRecentsForSB sorts on this value, so saving a record again
        // is what moves it up.
        values.put("last_accessed", System.currentTimeMillis());
        // The pair (id, entity_type) is the key. Saving id 7 of type A twice leaves one row with
        // the newer time and values, while id 7 of type B is a separate row.
        db.insertWithOnConflict("recents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /** The recent records of an entity type, the latest first. */
    public List<OfflineDataModel> getRecentsForSB(Context context, String entityType) {
        List<OfflineDataModel> list = new ArrayList<OfflineDataModel>();
        SQLiteDatabase db = new Helper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, entity_type, action_code, sel_item_json, created_date, updated_date"
                + " FROM recents WHERE entity_type = ? ORDER BY last_accessed DESC", new String[]{entityType});
        try {
            while (cursor.moveToNext()) {
                list.add(new OfflineDataModel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            // Closed in finally, so the cursor and the database are released even if reading a row
            // throws.
            cursor.close();
            db.close();
        }
        return list;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE entities (entity_key TEXT PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE recents (id TEXT, entity_type TEXT, action_code TEXT, sel_item_json TEXT,"
                    + " created_date TEXT, updated_date TEXT, last_accessed INTEGER, PRIMARY KEY (id, entity_type))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
