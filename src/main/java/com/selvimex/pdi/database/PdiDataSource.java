package com.selvimex.pdi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.selvimex.db.MizeDataSource;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.inspection.InspectionForm;

import java.util.ArrayList;

/**
 * The inspection forms kept on the device (pdi_forms.db): each record's items as JSON by record
 * id, and the meta of the last server reply for it.
 */
public class PdiDataSource extends MizeDataSource {

	private static final String DB_NAME = "pdi_forms.db";
	private static final int DB_VERSION = 1;

	private final Helper helper;
	private final Gson gson = new Gson();

	public PdiDataSource(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	@Override
	public void open() throws SQLException {
		database = helper.getWritableDatabase();
	}

	/** Every stored record, in the order saved. */
	public ArrayList<InspectionForm[]> getForms(Context context) {
		open();
		ArrayList<InspectionForm[]> forms = new ArrayList<InspectionForm[]>();
		Cursor cursor = database.query("forms", new String[]{"form"}, null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				forms.add(gson.fromJson(cursor.getString(0), InspectionForm[].class));
			}
		} finally {
			cursor.close();
		}
		return forms;
	}

	/**
	 * Stores the record under the id of its first item. With replace, a stored copy is overwritten;
	 * without it, a record already stored is kept.
	 */
	public void saveForm(InspectionForm[] items, boolean replace) {
		if (items == null || items.length == 0 || items[0] == null || items[0].getId() == null) {
			return;
		}
		open();
		ContentValues values = new ContentValues();
		values.put("form_id", String.valueOf(items[0].getId()));
		values.put("form", gson.toJson(items));
		database.insertWithOnConflict("forms", null, values,
				replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** Stores the meta of the record with this id, replacing the one before. */
	public void saveMeta(Meta meta, String formId) {
		open();
		ContentValues values = new ContentValues();
		values.put("form_id", formId);
		values.put("meta", gson.toJson(meta));
		database.insertWithOnConflict("meta", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE forms (form_id TEXT PRIMARY KEY, form TEXT NOT NULL)");
			db.execSQL("CREATE TABLE meta (form_id TEXT PRIMARY KEY, meta TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
