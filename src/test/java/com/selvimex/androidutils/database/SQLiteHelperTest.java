/*
 * Runs SQLiteHelper on Robolectric's SQLite. A fresh database must have a catalogs table that
 * takes a row found again by its catalog id, and every other local table must exist empty.
 * Upgrading from version 15 to 16 must leave the user table empty.
 */
package com.selvimex.androidutils.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SQLiteHelperTest {

    @Test
    public void createsTheLocalTablesThatTakeARow() {
        // The first getWritableDatabase call on a new file runs onCreate, which builds the tables
        // the test then touches.
        SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues catalog = new ContentValues();
        catalog.put(SQLiteHelper.COLUMN_CATALOG, "{\"name\":\"SubscriptionFrequency\"}");
        catalog.put(SQLiteHelper.COLUMN_CATALOG_ID, "SubscriptionFrequency");
        // insertOrThrow fails the test with an exception if the table or a column is missing,
        // where insert would only return -1.
        db.insertOrThrow(SQLiteHelper.TABLE_CATALOGS, null, catalog);
        for (String table : new String[]{SQLiteHelper.TABLE_LOCALE_LABELS, SQLiteHelper.TABLE_LOCALE_MESSAGES,
                SQLiteHelper.TABLE_CATALOG_REFRESH, SQLiteHelper.TABLE_USER_LOCALES, SQLiteHelper.TABLE_USER}) {
            // The table name is the assertion message, so a failure names the table. The query
            // itself throws if the table was never created.
            try (Cursor c = db.query(table, null, null, null, null, null, null)) {
                assertEquals(table, 0, c.getCount());
            }
        }
        try (Cursor c = db.query(SQLiteHelper.TABLE_CATALOGS, null, SQLiteHelper.COLUMN_CATALOG_ID + "=?",
                new String[]{"SubscriptionFrequency"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void upgradeFromVersion15DropsTheCachedRows() {
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put(SQLiteHelper.COLUMN_USER, "tech1");
        db.insertOrThrow(SQLiteHelper.TABLE_USER, null, user);
        // onUpgrade is called directly on the open database. The later query succeeding with 0
        // rows shows the table exists again but without the "tech1" row.
        helper.onUpgrade(db, 15, 16);
        try (Cursor c = db.query(SQLiteHelper.TABLE_USER, null, null, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
