/*
 * Caches localization labels, app messages, catalog lists, raw catalog responses and user data in
 * a local SQLite database. Rows are scoped by the tenant, language and country read from the
 * USER_PREF shared preferences. open() must run first: it puts a writable database into the
 * inherited database field that every query and write below uses, and close() releases it through
 * the helper. For labels and messages the Context setters drop and recreate the table and insert
 * every item, as does the AppCompatActivity catalog setter; the other setters read the stored
 * rows, update matches by code or id and insert the rest. Catalog entry lists and whole catalog
 * responses are stored as Gson JSON text and parsed back on read.
 */
package com.selvimex.androidutils.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.db.MizeDataSource;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessageEntity;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.localization.ApplicationLabelEntity;
import com.selvimex.domain.localization.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The database field and dbIsOpen() used throughout are not declared here and come from
 * MizeDataSource. Every public method except the constructor, isOpen, open and close starts with
 * the dbIsOpen() test and returns early when it fails, with null where the method returns a value.
 */
public class DataSource extends MizeDataSource {

    /**
     * Source of the database handed out in open(); close() goes through it rather than through the
     * database field.
     */
    private SQLiteHelper dbHelper;

    /**
     * Projection for the localizationlabels queries. cursorToLabel looks columns up by name, so
     * their order here does not matter, but every name must exist in the table; description is
     * present in the table that setLocaleLabels(Context) creates.
     */
    private String[] locale_labels_columns = {"tenant_id", "language_code", "country_code", "label_value", "last_accessed_time", "label_code", "description"};

    /**
     * Projection for localizationmessages; it has no description column, matching the table
     * created in setLocaleMsgs(Context).
     */
    private String[] locale_msgs_columns = {"tenant_id", "language_code", "country_code", "label_value", "last_accessed_time", "label_code"};

    /**
     * Projection for refreshcatalogs. Its order differs from the CREATE statement in
     * setLocaleCatalogs, which does no harm because cursorToCatalogObject finds each column by
     * name.
     */
    private String[] locale_catalog_columns =  {"tenant_id", "language_code", "country_code", "catalog_id", "catalog_name", "catalog_entry_caches", "defaultItemCode", "defaultItemName", "last_accessed_time"};

    /**
     * Order matters here: cursorToCatalog reads index 0, so catalog must stay first.
     */
    private String[] catalogs_columns =  {"catalog", "catalog_id"};

    /**
     * getUserLocales reads index 0, so locale must stay first.
     */
    private String[] user_locale_columns = {"locale", "user_id"};

    /**
     * retrieveUser reads index 0 of this single-column projection.
     */
    private String[] user_columns = {"user"};

    /**
     * Only builds the helper; no database is obtained here, so open() has to be called before any
     * read or write.
     */
    public DataSource(Context context) {
        dbHelper = new SQLiteHelper(context);

    }

    /**
     * Returns false while the database field is null instead of dereferencing it; otherwise the
     * answer comes from the database object itself.
     */
    public boolean isOpen() {
        if(database != null) return database.isOpen();
        else
            return false;
    }

    @Override
    public void open() throws SQLException {
        // Replaces the inherited database field on every call, so all later queries and writes go
        // through the database returned here; a failure to open surfaces as an SQLException.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Only the helper is closed and the database field keeps its reference, so isOpen()
        // afterwards depends on that database's own state. Does nothing if the helper is null.
        if (dbHelper != null) dbHelper.close();
    }


    public void setLocaleLabels1(String type, Label[] labels, AppCompatActivity mContext) {
        if (!dbIsOpen()) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        String tenantId = prefs.getString("TENANT_ID", "");
        ContentValues values = new ContentValues();

    }

    /**
     * Merges labels into localizationlabels. When stored rows exist for the read locale and labels
     * is not empty, each label is updated by code or inserted; otherwise every label is inserted
     * and nothing is removed.
     */
    public void setLocaleLabels(String type, ApplicationLabelEntity[] labels, AppCompatActivity mContext) {
        if (!dbIsOpen()) {
            return;
        }
        // Preferences default to an empty string, so a missing key and an empty stored value take
        // the same fallback below.
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        String tenantId = prefs.getString("TENANT_ID", "");

        // An empty or missing language preference falls back to the first label's language.
        // labels[0] is read only when the array is not empty.
        if ((languageCode == null ||languageCode.isEmpty()) && labels.length > 0 && labels[0].getLanguageCode() != null ) languageCode = labels[0].getLanguageCode();
        if ((countryCode == null ||countryCode.isEmpty()) && labels.length > 0 && labels[0].getCountryCode() != null ) countryCode = labels[0].getCountryCode();
        // After this line tenantId is never null; an empty preference stays the empty string,
        // which is also what ends up in the tenant_id column.
        if (tenantId == null ||tenantId.isEmpty()) tenantId = "";
        // Passed to the update path, which reuses it across labels; the insert path replaces it
        // with a fresh ContentValues per row.
        ContentValues values = new ContentValues();

        // getLocaleLabels falls back to LocalizationHelper's default language and country, not to
        // labels[0], when the preferences are empty.
        List<ApplicationLabelEntity> allLabels = getLocaleLabels(mContext);

        // Example: with 3 stored labels and 2 incoming, updateLabelRecord runs; with no stored
        // rows, or an empty labels array, insertLabelRecord runs, and for an empty array it
        // inserts nothing.
        if (allLabels.size() > 0 && labels.length > 0) {
          updateLabelRecord(labels, values,languageCode, countryCode,tenantId, allLabels);

        } else {
          insertLabelRecord(labels, values,languageCode, countryCode,tenantId);
        }

    }

    /**
     * Replaces the whole label cache: the table is dropped and recreated, so rows for every tenant
     * and locale are gone before the new labels are inserted under one locale.
     */
    public void setLocaleLabels(String type, ApplicationLabelEntity[] labels, Context mContext) {
        if (!dbIsOpen()) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        String tenantId = prefs.getString("TENANT_ID", "");

        // labels[0] is read here whenever the language preference is empty, and on the next line
        // whenever the country preference is empty, so an empty array is only accepted when both
        // are set.
        if ((languageCode == null ||languageCode.isEmpty()) && labels[0].getLanguageCode() != null ) languageCode = labels[0].getLanguageCode();
        if ((countryCode == null ||countryCode.isEmpty()) && labels[0].getCountryCode() != null ) countryCode = labels[0].getCountryCode();
        if (tenantId == null ||tenantId.isEmpty()) tenantId = "";
        ContentValues values = new ContentValues();

        // Drop must come before create. In the new table label_value is not null while description
        // is nullable, so a label with a null name breaks the constraint, SQLiteDatabase.insert
        // returns -1 and that label is not stored.
        database.execSQL("DROP TABLE IF EXISTS localizationlabels");
        // Create table
        String create_labels_table = "create table localizationlabels(tenant_id text not null, language_code text not null, country_code text not null, label_value text not null, last_accessed_time text not null, label_code text not null, description text);";

        database.execSQL(create_labels_table);

        // Every label is written under the locale resolved above, not under its own language and
        // country.
        insertLabelRecord(labels, values,languageCode, countryCode,tenantId);

    }


    /**
     * The same merge as the label overload, applied to localizationmessages, with each message's
     * short description stored as label_value.
     */
    public void setLocaleMsgs(String type, AppMessageEntity[] messages, AppCompatActivity mContext) {
        if (!dbIsOpen()) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        String tenantId = prefs.getString("TENANT_ID", "");

        // messages[0] is read here whenever the language preference is empty, and on the next line
        // whenever the country preference is empty, so an empty array is only accepted when both
        // are set.
        if ((languageCode == null ||languageCode.isEmpty()) && messages[0].getLanguageCode() != null ) languageCode = messages[0].getLanguageCode();
        if ((countryCode == null ||countryCode.isEmpty()) && messages[0].getCountryCode() != null ) countryCode = messages[0].getCountryCode();
        if (tenantId == null ||tenantId.isEmpty()) tenantId = "";
        ContentValues values = new ContentValues();

        // Stored messages are loaded for the read locale, which uses LocalizationHelper's defaults
        // and can differ from the locale resolved above.
        List<AppMessageEntity> allMessages = getLocaleMgs(mContext);

        if (allMessages.size() > 0 && messages.length > 0) {
            updateMsgRecord(type, messages, values,languageCode, countryCode,tenantId,allMessages);

        } else {
            insertMsgRecord(messages, values,languageCode, countryCode,tenantId);
        }

    }


    /**
     * Replaces the whole message cache for all tenants and locales, then inserts the given
     * messages under one locale.
     */
    public void setLocaleMsgs(String type, AppMessageEntity[] messages, Context mContext) {
        if (!dbIsOpen()) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        String tenantId = prefs.getString("TENANT_ID", "");

        if ((languageCode == null ||languageCode.isEmpty()) && messages[0].getLanguageCode() != null ) languageCode = messages[0].getLanguageCode();
        if ((countryCode == null ||countryCode.isEmpty()) && messages[0].getCountryCode() != null ) countryCode = messages[0].getCountryCode();
        if (tenantId == null ||tenantId.isEmpty()) tenantId = "";
        ContentValues values = new ContentValues();

        // Unlike the label table, label_value is nullable here, so a message with a null short
        // description is still stored.
        database.execSQL("DROP TABLE IF EXISTS localizationmessages");
        // Create table
        String create_labels_table = "create table localizationmessages(tenant_id text not null, language_code text not null, country_code text not null, label_value text, last_accessed_time text not null, label_code text not null);";

    	database.execSQL(create_labels_table);
        insertMsgRecord(messages, values,languageCode, countryCode,tenantId);
        
    }


    /**
     * Always returns an empty list. The cursor it opens is closed without being read.
     */
    public List<Label> getLocaleLabels1(String type, AppCompatActivity mContext) {
        if (!dbIsOpen()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        ArrayList<Label> labels = new ArrayList<Label>();
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        Cursor cursor = null;
        if (type.equalsIgnoreCase("labels")) {
            cursor = database.query("localizationlabels",
                    locale_labels_columns,
                    "language_code = ? AND country_code = ? AND tenant_id = ?"
                    , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        } else if (type.equalsIgnoreCase("messages")) {
            cursor = database.query("localizationmessages",
                    locale_msgs_columns,
                    "language_code = ? AND country_code = ? AND tenant_id = ?"
                    , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        }
        if (cursor != null) cursor.close();
        return labels;
    }

    /**
     * Loads labels for the current tenant and locale. It returns null when the dbIsOpen test fails
     * and an empty list when no row matches, so callers must handle both.
     */
    public List<ApplicationLabelEntity> getLocaleLabels(AppCompatActivity mContext) {
        if (!dbIsOpen()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        // Empty preferences fall back to LocalizationHelper's defaults, so a first run without
        // saved preferences still queries a concrete locale.
        if (languageCode == null || languageCode.isEmpty()) languageCode = LocalizationHelper.getInstance().getDefaultLanguageCode();
        if (countryCode == null || countryCode.isEmpty())countryCode = LocalizationHelper.getInstance().getDefaultCountryCode();
        if((tenantId == null || tenantId.isEmpty())) tenantId = "";
        ApplicationLabelEntity label;
        // Opens the data source held by LocalizationHelper if it reports closed; the query itself
        // still runs on this object's database field.
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        List<ApplicationLabelEntity> labels = new ArrayList<ApplicationLabelEntity>();

        Cursor cursor = null;
            // All three values are bound as arguments. tenantId is never null here, but
            // String.valueOf would turn a null language or country from the defaults into the text
            // null, which matches no stored row.
            cursor = database.query("localizationlabels",
                    locale_labels_columns,
                    "language_code = ? AND country_code = ? AND tenant_id = ?"
                    , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        if (cursor != null) {
            // On an empty result moveToFirst returns false and isAfterLast is already true, so the
            // loop is skipped and the empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                label = cursorToLabel(cursor);
                labels.add(label);
                cursor.moveToNext(); }
            cursor.close();
        }
        return labels;
    }

    /**
     * Same lookup, fallback and mapping as the AppCompatActivity overload, for callers that hold
     * only a Context.
     */
    public List<ApplicationLabelEntity> getLocaleLabels(Context mContext) {
        if (!dbIsOpen()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        if (languageCode == null || languageCode.isEmpty()) languageCode = LocalizationHelper.getInstance().getDefaultLanguageCode();
        if (countryCode == null || countryCode.isEmpty())countryCode = LocalizationHelper.getInstance().getDefaultCountryCode();
        if((tenantId == null || tenantId.isEmpty())) tenantId = "";
        ApplicationLabelEntity label;
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        List<ApplicationLabelEntity> labels = new ArrayList<ApplicationLabelEntity>();

        Cursor cursor = null;
        cursor = database.query("localizationlabels",
                locale_labels_columns,
                "language_code = ? AND country_code = ? AND tenant_id = ?"
                , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                label = cursorToLabel(cursor);
                labels.add(label);
                cursor.moveToNext(); }
            cursor.close();
        }
        return labels;
    }

    /**
     * Loads messages for the current tenant and locale with the same default fallback;
     * setLocaleMsgs(AppCompatActivity) uses the result to choose between updating and inserting.
     */
    public List<AppMessageEntity> getLocaleMgs(AppCompatActivity mContext) {
        if (!dbIsOpen()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        if (languageCode == null || languageCode.isEmpty()) languageCode = LocalizationHelper.getInstance().getDefaultLanguageCode();
        if (countryCode == null || countryCode.isEmpty())countryCode = LocalizationHelper.getInstance().getDefaultCountryCode();
        if((tenantId == null || tenantId.isEmpty())) tenantId = "";
        AppMessageEntity msg;
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        List<AppMessageEntity> msgs = new ArrayList<AppMessageEntity>();

        Cursor cursor = null;
            cursor = database.query("localizationmessages",
                    locale_msgs_columns,
                    "language_code = ? AND country_code = ? AND tenant_id = ?"
                    , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                msg = cursorToMsg(cursor);
                msgs.add(msg);
                cursor.moveToNext(); }
            cursor.close();}
        return msgs;
    }

    /**
     * Same lookup as the AppCompatActivity overload of getLocaleMgs, for a plain Context.
     */
    public List<AppMessageEntity> getLocaleMgs(Context mContext) {
        if (!dbIsOpen()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        if (languageCode == null || languageCode.isEmpty()) languageCode = LocalizationHelper.getInstance().getDefaultLanguageCode();
        if (countryCode == null || countryCode.isEmpty())countryCode = LocalizationHelper.getInstance().getDefaultCountryCode();
        if((tenantId == null || tenantId.isEmpty())) tenantId = "";
        AppMessageEntity msg;
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        List<AppMessageEntity> msgs = new ArrayList<AppMessageEntity>();

        Cursor cursor = null;
        cursor = database.query("localizationmessages",
                locale_msgs_columns,
                "language_code = ? AND country_code = ? AND tenant_id = ?"
                , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                msg = cursorToMsg(cursor);
                msgs.add(msg);
                cursor.moveToNext(); }
            cursor.close();}
        return msgs;
    }

    private Label cursorToLabel1(Cursor cursor) {
        int tenantId_index = cursor.getColumnIndex("tenant_id");
        int languageCode_index = cursor.getColumnIndex("language_code");
        int countryCode_index = cursor.getColumnIndex("country_code");
        int labelCode_index = cursor.getColumnIndex("label_code");
        int labelValue_index = cursor.getColumnIndex("label_value");
        int lastAccessedTime_index = cursor.getColumnIndex("last_accessed_time");

        String tenantId = cursor.getString(tenantId_index);
        String languageCode= cursor.getString(languageCode_index);
        String countryCode= cursor.getString(countryCode_index);
        String labelCode= cursor.getString(labelCode_index);
        String labelValue= cursor.getString(labelValue_index);
        String lastAccessedTime= cursor.getString(lastAccessedTime_index);

        Label label = new Label();
        label.setTenantId(tenantId);
        label.setLanguageCode(languageCode);
        label.setCountryCode(countryCode);
        label.setCode(labelCode);
        label.setName(labelValue);
        label.setLastAccessedTime(lastAccessedTime);
        return label;
    }

    /**
     * Maps one localizationlabels row to an entity: label_code becomes the code and label_value
     * the name. Every column named here must be in the cursor, since getColumnIndex returns -1 for
     * a missing one and the read would then fail.
     */
    private ApplicationLabelEntity cursorToLabel(Cursor cursor) {
        int tenantId_index = cursor.getColumnIndex("tenant_id");
        int languageCode_index = cursor.getColumnIndex("language_code");
        int countryCode_index = cursor.getColumnIndex("country_code");
        int labelCode_index = cursor.getColumnIndex("label_code");
        int labelValue_index = cursor.getColumnIndex("label_value");
        int lastAccessedTime_index = cursor.getColumnIndex("last_accessed_time");
        // description is nullable in the table, so it can come back null.
        int description_index = cursor.getColumnIndex("description");

        String tenantId = cursor.getString(tenantId_index);
        String languageCode= cursor.getString(languageCode_index);
        String countryCode= cursor.getString(countryCode_index);
        String labelCode= cursor.getString(labelCode_index);
        String labelValue= cursor.getString(labelValue_index);
        String lastAccessedTime= cursor.getString(lastAccessedTime_index);
        String description= cursor.getString(description_index);

        ApplicationLabelEntity label = new ApplicationLabelEntity();
        label.setLanguageCode(languageCode);
        label.setCountryCode(countryCode);
        label.setCode(labelCode);
        label.setName(labelValue);
        label.setDescription(description);
        label.setLastAccessedTime(lastAccessedTime);
        return label;
    }

    /**
     * Maps one localizationmessages row. label_value goes to the short description, which is where
     * setLocaleMsgs took it from, so code, short description, locale and access time survive a
     * round trip.
     */
    private AppMessageEntity cursorToMsg(Cursor cursor) {
        int tenantId_index = cursor.getColumnIndex("tenant_id");
        int languageCode_index = cursor.getColumnIndex("language_code");
        int countryCode_index = cursor.getColumnIndex("country_code");
        int labelCode_index = cursor.getColumnIndex("label_code");
        int labelValue_index = cursor.getColumnIndex("label_value");
        int lastAccessedTime_index = cursor.getColumnIndex("last_accessed_time");

        String tenantId = cursor.getString(tenantId_index);
        String languageCode= cursor.getString(languageCode_index);
        String countryCode= cursor.getString(countryCode_index);
        String labelCode= cursor.getString(labelCode_index);
        String labelValue= cursor.getString(labelValue_index);
        String lastAccessedTime= cursor.getString(lastAccessedTime_index);

        AppMessageEntity msg = new AppMessageEntity();
        msg.setLanguageCode(languageCode);
        msg.setCountryCode(countryCode);
        msg.setCode(labelCode);
        msg.setShortDesc(labelValue);
        msg.setLastAccessedTime(lastAccessedTime);
        return msg;
    }


    private void updateRecord1(String type, Label[] labels, ContentValues values, String languageCode, String countryCode, String tenantId, List<Label> allLabels) {
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }

        // For each label, update the stored row with the same code

        for (int x = 0; x < labels.length; x++) {
            for (int y = 0; y < allLabels.size(); y++) {

                if (allLabels.get(y).getCode().equals(labels[x].getCode())) {
                    if(type.equalsIgnoreCase("labels")) {
                        values.put ("label_value", labels[x].getName());
                    }  else
                    if(labels[x].getShortDesc() != null && type.equalsIgnoreCase("messages")) {
                        values.put ("label_value", labels[x].getShortDesc());
                    }
                    if(labels[x].getLastAccessedTime() != null) {
                        values.put ("last_accessed_time", labels[x].getLastAccessedTime());
                    } else {
                        values.put ("last_accessed_time", "");
                    }

                    if(type.equalsIgnoreCase("labels")) {
                        database.update("localizationlabels", values,
                                "label_code = ? AND language_code = ? AND country_code = ? AND tenant_id = ?"
                                , new String[]{String.valueOf(labels[x].getCode()), String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)});
                    } else if (type.equalsIgnoreCase("messages")) {
                        database.update("localizationmessages", values,
                                "label_code = ? AND language_code = ? AND country_code = ? AND tenant_id = ?"
                                , new String[]{String.valueOf(labels[x].getCode()), String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)});
                    }
                    break;
                }
            }
        }
    }

    /**
     * For each incoming label, scans the stored list for the same code. A match leads to an UPDATE
     * scoped by code, tenant and write locale; no match, or an update that changes no row, leads
     * to insertLabelRow. Example: stored {A, B}, incoming {B, C}: B is updated in place, C is
     * inserted and A is left as it was.
     */
    private void updateLabelRecord(ApplicationLabelEntity[] labels, ContentValues values, String languageCode, String countryCode, String tenantId, List<ApplicationLabelEntity> allLabels) {
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }

        // For each label, update the stored row with the same code or insert a new row

        for (int x = 0; x < labels.length; x++) {
            // Reset for each label; it turns true only when the UPDATE reports at least one
            // changed row.
            boolean updated = false;
            for (int y = 0; y < allLabels.size(); y++) {

                // allLabels was loaded with the read locale. If that differs from the write
                // locale, a match can lead to an update that touches zero rows, and the label is
                // then inserted instead.
                if (allLabels.get(y).getCode().equals(labels[x].getCode())) {
                        // values is shared across iterations, but all three keys it carries are
                        // overwritten on every match, so one label's data cannot leak into the
                        // next update.
                        values.put ("label_value", labels[x].getName());

                    if(labels[x].getLastAccessedTime() != null) {
                        values.put ("last_accessed_time", labels[x].getLastAccessedTime());
                    } else {
                        values.put ("last_accessed_time", "");
                    }

                    if(labels[x].getDescription() != null) {
                        values.put ("description", labels[x].getDescription());
                    } else {
                        values.put ("description", "");
                    }

                        // database.update returns the number of changed rows; if several stored
                        // rows share this code under the write locale, all of them are updated.
                        updated = database.update("localizationlabels", values,
                                "label_code = ? AND language_code = ? AND country_code = ? AND tenant_id = ?"
                                , new String[]{String.valueOf(labels[x].getCode()), String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}) > 0;

                    // Stops at the first stored label with this code, so duplicates in allLabels
                    // still lead to a single update.
                    break;
                }
            }
            // Reached both when no stored label has this code and when the matching update changed
            // no row.
            if(!updated) {
                insertLabelRow(labels, values,languageCode, countryCode,tenantId,x);
            }
        }
    }


    /**
     * For each message, finds a stored message with the same code and updates label_value and
     * last_accessed_time under the write locale; messages without a match are inserted.
     */
    private void updateMsgRecord(String type, AppMessageEntity[] labels, ContentValues values, String languageCode, String countryCode, String tenantId, List<AppMessageEntity> allMessages) {
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        // For each message, update the stored row with the same code or insert a new row

        for (int x = 0; x < labels.length; x++) {
            boolean updated = false;
            for (int y = 0; y < allMessages.size(); y++) {

                if (allMessages.get(y).getCode().equals(labels[x].getCode())) {
                        // getShortDesc may be null; ContentValues then holds a null, which the
                        // nullable label_value column of the messages table accepts.
                        values.put ("label_value", labels[x].getShortDesc());

                    if(labels[x].getLastAccessedTime() != null) {
                        values.put ("last_accessed_time", labels[x].getLastAccessedTime());
                    } else {
                        values.put ("last_accessed_time", "");
                    }

                        database.update("localizationmessages", values,
                                "label_code = ? AND language_code = ? AND country_code = ? AND tenant_id = ?"
                                , new String[]{String.valueOf(labels[x].getCode()), String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)});

                    // Set on any code match whatever database.update returned, so, unlike the
                    // label merge, a match whose UPDATE changed no row is not followed by an
                    // insert.
                    updated = true;
                    break;
                }
            }
            if(!updated) {
                insertMsgRow(labels, values,languageCode, countryCode,tenantId,x);
            }
        }
    }

    private void insertLabelRow1(String type, Label[] labels, ContentValues values,String languageCode, String countryCode,String tenantId, int x) {
        values.put ("label_code", labels[x].getCode());
        if(type.equalsIgnoreCase("labels")) {
            values.put ("label_value", labels[x].getName());
        } else
        if(labels[x].getShortDesc() != null && type.equalsIgnoreCase("messages")) {
            values.put ("label_value", labels[x].getShortDesc());
        }

        if(labels[x].getLastAccessedTime() != null) {
            values.put ("last_accessed_time", labels[x].getLastAccessedTime());
        }  else {
            values.put ("last_accessed_time", "");
        }

        if(tenantId != null) {
            values.put("tenant_id", tenantId);
        } else {
            values.put("tenant_id", "");
        }
        if(languageCode != null) {
            values.put("language_code", languageCode);
        } else {
            values.put("language_code", "");
        }
        if(countryCode != null) {
            values.put("country_code", countryCode);
        } else {
            values.put("country_code", "");
        }
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }

        if(type.equalsIgnoreCase("labels")) {
            database.insert("localizationlabels", null, values);
        } else
        if(type.equalsIgnoreCase("messages")) {
            database.insert("localizationmessages", null, values);}
    }


    /**
     * Builds a complete row for labels[x] and inserts it into localizationlabels. values is
     * reassigned to a new ContentValues first, so keys left in the shared object never reach the
     * insert and the caller's object stays unchanged. Null access time, description, tenant,
     * language or country become empty strings; code and name are put as they are.
     */
    private void insertLabelRow(ApplicationLabelEntity[] labels, ContentValues values,String languageCode, String countryCode,String tenantId, int x) {
        values = new ContentValues();
                values.put ("label_code", labels[x].getCode());
                values.put ("label_value", labels[x].getName());

            if(labels[x].getLastAccessedTime() != null) {
                values.put ("last_accessed_time", labels[x].getLastAccessedTime());
            }  else {
                values.put ("last_accessed_time", "");
            }

            if(labels[x].getDescription() != null) {
                values.put ("description", labels[x].getDescription());
            }  else {
                values.put ("description", "");
            }

            if(tenantId != null) {
                    values.put("tenant_id", tenantId);
            } else {
                    values.put("tenant_id", "");
            }
            if(languageCode != null) {
                    values.put("language_code", languageCode);
            } else {
                    values.put("language_code", "");
            }
            if(countryCode != null) {
                    values.put("country_code", countryCode);
            } else {
                    values.put("country_code", "");
            }
            if (!LocalizationHelper.getInstance().datasource.isOpen()) {
                    LocalizationHelper.getInstance().datasource.open();
            }

            database.insert("localizationlabels", null, values);
    }

    /**
     * Inserts message x using a fresh ContentValues, so nothing left over from an earlier row or
     * update reaches the insert.
     */
    private void insertMsgRow(AppMessageEntity[] labels, ContentValues values,String languageCode, String countryCode,String tenantId, int x) {
        values = new ContentValues();
        values.put ("label_code", labels[x].getCode());
            // label_value takes the short description, which may be null because the messages
            // table allows it.
            values.put ("label_value", labels[x].getShortDesc());

        if(labels[x].getLastAccessedTime() != null) {
            values.put ("last_accessed_time", labels[x].getLastAccessedTime());
        }  else {
            values.put ("last_accessed_time", "");
        }

        if(tenantId != null) {
            values.put("tenant_id", tenantId);
        } else {
            values.put("tenant_id", "");
        }
        if(languageCode != null) {
            values.put("language_code", languageCode);
        } else {
            values.put("language_code", "");
        }
        if(countryCode != null) {
            values.put("country_code", countryCode);
        } else {
            values.put("country_code", "");
        }
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }

            database.insert("localizationmessages", null, values);
    }


    /**
     * Inserts labels in array order, one row each, without looking for an existing row with the
     * same code, so running it twice over the same table stores each label twice.
     */
    private void insertLabelRecord(ApplicationLabelEntity[] labels, ContentValues values,String languageCode, String countryCode,String tenantId) {
        for (int x = 0; x < labels.length; x++) {
            insertLabelRow(labels, values,languageCode, countryCode,tenantId,x);
        }
    }

    /**
     * Message counterpart of insertLabelRecord: one insertMsgRow per element in array order, and
     * nothing for an empty array.
     */
    private void insertMsgRecord(AppMessageEntity[] labels, ContentValues values,String languageCode, String countryCode,String tenantId) {
        for (int x = 0; x < labels.length; x++) {
            insertMsgRow(labels, values,languageCode, countryCode,tenantId,x);
        }
    }

    /**
     * Loads every cached catalog for the current tenant and locale from refreshcatalogs, with the
     * same default fallback as the label getters; null when the dbIsOpen test fails, an empty list
     * when nothing matches.
     */
    public List<CatalogItem> getLocaleCatalogs(AppCompatActivity mContext) {
    	if (!dbIsOpen()) {
    		return null;
    	}
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
    	if (languageCode == null || languageCode.isEmpty()) languageCode = LocalizationHelper.getInstance().getDefaultLanguageCode();
    	if (countryCode == null || countryCode.isEmpty())countryCode = LocalizationHelper.getInstance().getDefaultCountryCode();
        if((tenantId == null || tenantId.isEmpty())) tenantId = "";
        CatalogItem catalog;
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
    		LocalizationHelper.getInstance().datasource.open();
    	}
        List<CatalogItem> catalogs = new ArrayList<CatalogItem>();
        Cursor cursor = null;
        // Each returned row has its catalog_entry_caches JSON parsed in cursorToCatalogObject, so
        // the cost grows with the size of the stored entry lists.
        cursor = database.query("refreshcatalogs",
                locale_catalog_columns,
                "language_code = ? AND country_code = ? AND tenant_id = ?"
                , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                catalog = cursorToCatalogObject(cursor);
                catalogs.add(catalog);
                cursor.moveToNext(); }
            cursor.close();}
        return catalogs;
    }


    /**
     * Context overload of the same lookup; setLocaleCatalogs(Context) uses it to load the stored
     * catalogs before merging.
     */
    public List<CatalogItem> getLocaleCatalogs(Context mContext) {
        if (!dbIsOpen()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        if (languageCode == null || languageCode.isEmpty()) languageCode = LocalizationHelper.getInstance().getDefaultLanguageCode();
        if (countryCode == null || countryCode.isEmpty())countryCode = LocalizationHelper.getInstance().getDefaultCountryCode();
        if((tenantId == null || tenantId.isEmpty())) tenantId = "";
        CatalogItem catalog;
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        List<CatalogItem> catalogs = new ArrayList<CatalogItem>();
        Cursor cursor = null;
        cursor = database.query("refreshcatalogs",
                locale_catalog_columns,
                "language_code = ? AND country_code = ? AND tenant_id = ?"
                , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                catalog = cursorToCatalogObject(cursor);
                catalogs.add(catalog);
                cursor.moveToNext(); }
            cursor.close();}
        return catalogs;
    }

    /**
     * Same lookup narrowed by catalog_name. The name is bound as an argument and compared with
     * SQLite's default binary collation, so the match is exact and case sensitive.
     */
    public List<CatalogItem> getCatalogs(AppCompatActivity mContext, String catalogName) {
    	if (!dbIsOpen()) {
    		return null;
    	}
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String tenantId = prefs.getString("TENANT_ID", "");
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
    	if (languageCode == null || languageCode.isEmpty()) languageCode = LocalizationHelper.getInstance().getDefaultLanguageCode();
    	if (countryCode == null || countryCode.isEmpty())countryCode = LocalizationHelper.getInstance().getDefaultCountryCode();
        if((tenantId == null || tenantId.isEmpty())) tenantId = "";
        CatalogItem catalog;
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
    		LocalizationHelper.getInstance().datasource.open();
    	}
        List<CatalogItem> catalogs = new ArrayList<CatalogItem>();
        Cursor cursor = null;
        cursor = database.query("refreshcatalogs",
                locale_catalog_columns,
                "language_code = ? AND country_code = ? AND tenant_id = ? AND catalog_name = ?"
                , new String[]{String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId), String.valueOf(catalogName)}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                catalog = cursorToCatalogObject(cursor);
                catalogs.add(catalog);
                cursor.moveToNext(); }
            cursor.close();}
        return catalogs;
    }

    /**
     * Drops and recreates refreshcatalogs and inserts the given catalogs. It then closes the
     * database.
     */
    public void setLocaleCatalogs(CatalogItem[] catalogs, AppCompatActivity mContext) {
        if (!dbIsOpen()) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        String tenantId = prefs.getString("TENANT_ID", "");
        // catalogs[0] is read here whenever the language preference is empty, and on the next line
        // whenever the country preference is empty, so an empty array is only accepted when both
        // are set.
        if( (languageCode == null ||languageCode.isEmpty()) && catalogs[0].getLanguageCode() != null ) languageCode = catalogs[0].getLanguageCode();
        if( (countryCode == null ||countryCode.isEmpty()) && catalogs[0].getCountryCode() != null ) countryCode = catalogs[0].getCountryCode();
        if(tenantId == null || tenantId.isEmpty()) tenantId = "";
        ContentValues values = new ContentValues();

        // Every column of the recreated table is not null, which is why insertCatalogRow turns
        // null defaults, times and locale parts into empty strings.
        database.execSQL("DROP TABLE IF EXISTS refreshcatalogs");
        String TABLE_CATALOG_CRETE = "create table refreshcatalogs(tenant_id text not null, language_code text not null, country_code text not null, catalog_id text not null, catalog_name text not null, defaultItemCode text not null, defaultItemName text not null, catalog_entry_caches text not null, last_accessed_time text not null);";

        database.execSQL(TABLE_CATALOG_CRETE);
        insertCatalogRecord(catalogs, values,languageCode, countryCode,tenantId);
        // After this close, open() has to run again before this data source can read or write.
        close();
    }

    /**
     * Merges catalogs into refreshcatalogs: with stored catalogs for the read locale and a
     * non-empty array, each catalog is updated by id or inserted; otherwise all are inserted. The
     * helper is closed when done.
     */
    public void setLocaleCatalogs(CatalogItem[] catalogs, Context mContext) {
        if (!dbIsOpen()) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("USER_PREF", mContext.MODE_PRIVATE);
        String languageCode = prefs.getString("LANG_CODE","");
        String countryCode = prefs.getString("COUNTRY_CODE", "");
        String tenantId = prefs.getString("TENANT_ID", "");
        if( (languageCode == null ||languageCode.isEmpty()) && catalogs[0].getLanguageCode() != null ) languageCode = catalogs[0].getLanguageCode();
        if( (countryCode == null ||countryCode.isEmpty()) && catalogs[0].getCountryCode() != null ) countryCode = catalogs[0].getCountryCode();
        if(tenantId == null || tenantId.isEmpty()) tenantId = "";
        ContentValues values = new ContentValues();

        List<CatalogItem> allCatalogs = getLocaleCatalogs(mContext);

        if (allCatalogs.size() > 0 && catalogs.length > 0) {
            updateCatalogRecord(catalogs, values,languageCode, countryCode,tenantId, allCatalogs);

        } else {
            insertCatalogRecord(catalogs, values,languageCode, countryCode,tenantId);
        }
        // Runs after both the update and the insert path, so callers must reopen before the next
        // access.
        close();

    }


    /**
     * Inserts in array order; insertCatalogRow skips catalogs without entry caches, so fewer rows
     * than catalogs.length can be stored.
     */
    private void insertCatalogRecord(CatalogItem[] catalogs, ContentValues values,String languageCode, String countryCode,String tenantId) {
        for (int x = 0; x < catalogs.length; x++) {
            insertCatalogRow(catalogs, values,languageCode, countryCode,tenantId, x);
        }
    }

    private void insertCatalogRow(CatalogItem[] catalogs, ContentValues values,String languageCode, String countryCode,String tenantId, int x) {
        // Only catalogs with a non-null, non-empty entry list are stored, and the whole list
        // becomes one JSON array string in catalog_entry_caches. Example: a catalog with zero
        // entries produces no row and no error.
        if(catalogs[x].getCatalogEntryCaches() != null && catalogs[x].getCatalogEntryCaches().size() > 0) {
            values = new ContentValues();
            Gson gson = new Gson();

            values.put("catalog_entry_caches", gson.toJson(catalogs[x].getCatalogEntryCaches()));

            // Id and name are put as given; both columns are not null, so a null id or name makes
            // SQLiteDatabase.insert return -1 and that catalog is not stored.
            values.put("catalog_id", catalogs[x].getCatalogId());
            values.put("catalog_name", catalogs[x].getCatalogName());

            // Null default item fields are stored as "" because both columns are declared not
            // null.
            if(catalogs[x].getDefaultItemCode() != null) {
                values.put ("defaultItemCode", catalogs[x].getDefaultItemCode());
            } else {
                values.put ("defaultItemCode", "");
            }
            if(catalogs[x].getDefaultItemName() != null) {
                values.put ("defaultItemName", catalogs[x].getDefaultItemName());
            } else {
                values.put ("defaultItemName", "");
            }

            if(catalogs[x].getLastAccessedTime() != null) {
                values.put ("last_accessed_time", catalogs[x].getLastAccessedTime());
            }  else {
                values.put ("last_accessed_time", "");
            }

            if(tenantId != null) {
                values.put("tenant_id", tenantId);
            } else {
                values.put("tenant_id", "");
            }
            if(languageCode != null) {
                values.put("language_code", languageCode);
            } else {
                values.put("language_code", "");
            }
            if(countryCode != null) {
                values.put("country_code", countryCode);
            } else {
                values.put("country_code", "");
            }
            if (!LocalizationHelper.getInstance().datasource.isOpen()) {
                LocalizationHelper.getInstance().datasource.open();
            }

            database.insert("refreshcatalogs", null, values);
        }
    }

    /**
     * For each incoming catalog, finds a stored catalog with the same id and updates only
     * catalog_name and last_accessed_time for that id under the write locale; stored entry caches
     * and default item fields keep their old values. Example: stored {10, 20}, incoming {20, 30}:
     * 20 gets the new name and time, 30 is inserted if it has entries.
     */
    private void updateCatalogRecord(CatalogItem[] catalogs, ContentValues values, String languageCode, String countryCode, String tenantId, List<CatalogItem> allCatalogs) {
    	if (!LocalizationHelper.getInstance().datasource.isOpen()) {
    		LocalizationHelper.getInstance().datasource.open();
    	}

        // For each catalog, update the stored row with the same id or insert a new row

        for (int x = 0; x < catalogs.length; x++) {
            // Set on any id match whatever the UPDATE changed, so a matched catalog is never
            // inserted as well.
            boolean updated = false;
            for (int y = 0; y < allCatalogs.size(); y++) {

                // Put on every pass of the inner loop before the id test, so the value is already
                // in place when a match is found.
                if(catalogs[x].getLastAccessedTime() != null) {
                    values.put ("last_accessed_time", catalogs[x].getLastAccessedTime());
                }  else {
                    values.put ("last_accessed_time", "");
                }

                // Ids are compared with equals and must match exactly; a stored id comes from a
                // not-null column, so the left side is not null.
                if (allCatalogs.get(y).getCatalogId().equals(catalogs[x].getCatalogId())) {
                    values.put("catalog_name", catalogs[x]. getCatalogName());

                    database.update("refreshcatalogs", values,
                            "catalog_id = ? AND language_code = ? AND country_code = ? AND tenant_id = ?"
                            , new String[]{String.valueOf(catalogs[x].getCatalogId()), String.valueOf(languageCode), String.valueOf(countryCode), String.valueOf(tenantId)});
                    updated = true;
                    break;
                }
            }
            if(!updated) {
                insertCatalogRow(catalogs, values,languageCode, countryCode,tenantId,x);
            }
        }
    }



    /**
     * Rebuilds a CatalogItem from one refreshcatalogs row; columns are found by name, so the
     * table's column order does not matter.
     */
    private CatalogItem cursorToCatalogObject(Cursor cursor) {
        int tenantId_index = cursor.getColumnIndex("tenant_id");
        int languageCode_index = cursor.getColumnIndex("language_code");
        int countryCode_index = cursor.getColumnIndex("country_code");
        int catalogId_index = cursor.getColumnIndex("catalog_id");
        int catalogName_index = cursor.getColumnIndex("catalog_name");
        int lastAccessedTime_index = cursor.getColumnIndex("last_accessed_time");
        int catalogEntryCaches_index = cursor.getColumnIndex("catalog_entry_caches");
        int defaultItemCode_index = cursor.getColumnIndex("defaultItemCode");
        int defaultItemName_index = cursor.getColumnIndex("defaultItemName");

        String tenantId = cursor.getString(tenantId_index);
        String languageCode= cursor.getString(languageCode_index);
        String countryCode= cursor.getString(countryCode_index);
        String catalogId= cursor.getString(catalogId_index);
        String catalogName= cursor.getString(catalogName_index);
        String lastAccessedTime= cursor.getString(lastAccessedTime_index);
        String catalogEntryCaches= cursor.getString(catalogEntryCaches_index);
        String defaultItemCode= cursor.getString(defaultItemCode_index);
        String defaultItemName= cursor.getString(defaultItemName_index);

        CatalogItem catalogObject = new CatalogItem();
        catalogObject.setLanguageCode(languageCode);
        catalogObject.setCountryCode(countryCode);
        List<CatalogEntryCaches> catalogEntryCaches_array_list = new ArrayList<CatalogEntryCaches>();
        Gson gson = new Gson();
        // Gson returns null for a null string, which leaves the empty list in place; a stored
        // value that is not valid JSON makes fromJson throw.
        CatalogEntryCaches[] catalogEntryCaches_json = gson.fromJson(catalogEntryCaches, CatalogEntryCaches[].class);
        if(catalogEntryCaches_json != null) {
            // Arrays.asList gives a fixed-size list backed by the array, so callers can replace
            // entries, but adding or removing throws UnsupportedOperationException.
            catalogEntryCaches_array_list = Arrays.asList(catalogEntryCaches_json);
        }
        catalogObject.setCatalogEntryCaches(catalogEntryCaches_array_list);
        catalogObject.setDefaultItemCode(defaultItemCode);
        catalogObject.setDefaultItemName(defaultItemName);
        catalogObject.setLastAccessedTime(lastAccessedTime);
        catalogObject.setCatalogId(catalogId);
        catalogObject.setCatalogName(catalogName);

        return catalogObject;
    }

    /**
     * Returns the cached MizeResponse for an endpoint, or null both when no row matches and when
     * the dbIsOpen test fails, so null alone does not tell the two apart.
     */
    public MizeResponse getCatalog(String endpoint) {
        if (!dbIsOpen()) {
            return null;
        }
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        MizeResponse catalog= null;
        Cursor cursor = null;
        cursor = database.query("catalogs",
                catalogs_columns,
                "catalog_id = ?", new String[]{String.valueOf(endpoint)}, null, null, null);
        // If several rows share the id, each is parsed and the last one read is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            catalog = cursorToCatalog(cursor);
            cursor.moveToNext(); }
        cursor.close();
        return catalog;
    }

    private MizeResponse cursorToCatalog(Cursor cursor) {
        // Index 0 is catalog, the first name in catalogs_columns; its JSON is parsed back into a
        // MizeResponse with Gson.
        String json = cursor.getString(0);
        Gson gson = new Gson();
        MizeResponse catalog = gson.fromJson(json, MizeResponse.class);
        return catalog;
    }

    /**
     * Serializes catalogParam with Gson and stores it with endpoint as catalog_id. The same object
     * is returned, or null when the dbIsOpen test fails.
     */
    public MizeResponse setCatalog( String endpoint, MizeResponse catalogParam) {
        if (!dbIsOpen()) {
            return null;
        }
        if (!LocalizationHelper.getInstance().datasource.isOpen()) {
            LocalizationHelper.getInstance().datasource.open();
        }
        ContentValues values = new ContentValues();

        // create json string from catalog
        String json = new Gson().toJson(catalogParam);

        values.put("catalog_id", endpoint);
        values.put("catalog", json);

        // replace issues INSERT OR REPLACE: an existing row is overwritten only if the catalogs
        // table makes catalog_id unique; otherwise each call adds a row and getCatalog returns the
        // last one it reads.
        database.replace("catalogs", null, values);
        return catalogParam;
    }

    /**
     * Stores the locale for a user with INSERT OR REPLACE; whether the previous value is
     * overwritten depends on the table making user_id unique.
     */
    public void setUserLocales(String username, String locale) {
    	if (!dbIsOpen()) {
    		return;
    	}
    	if (!LocalizationHelper.getInstance().datasource.isOpen()) {
    		LocalizationHelper.getInstance().datasource.open();
    	}
    	
    	ContentValues values = new ContentValues();
    	
    	Gson gson = new Gson();
    	
    	values.put("user_id", username);
    	values.put("locale", locale);
    	
    	database.replace("user_locales", null, values);
    }

    /**
     * Returns the locale stored for username, the last matching row if there are several, or null
     * when none exists or the dbIsOpen test fails.
     */
    public String getUserLocales(String username) {
    	if (!dbIsOpen()) {
    		return null;
    	}
    	if (!LocalizationHelper.getInstance().datasource.isOpen()) {
    		LocalizationHelper.getInstance().datasource.open();
    	}
    	String userLocale = null;
        Cursor cursor = null;
        cursor = database.query("user_locales",
                user_locale_columns,
                "user_id = ?", new String[]{String.valueOf(username)}, null, null, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Index 0 is locale, the first entry of user_locale_columns; when there are no rows
            // the loop is skipped and userLocale stays null.
            userLocale = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return userLocale;
    }

    /**
     * Writes the user id into the single-column user table with INSERT OR REPLACE; whether older
     * ids remain depends on the table's constraints.
     */
    public void saveUser(String userId) {
    	if (!dbIsOpen()) {
    		return;
    	}
    	if (!LocalizationHelper.getInstance().datasource.isOpen()){
    		LocalizationHelper.getInstance().datasource.open();
    	}

    	ContentValues values = new ContentValues();
    	
    	Gson gson = new Gson();
    	
    	values.put("user", userId);

    	database.replace("user", null, values);
    }

    /**
     * Returns the user value from the last row the query yields, or null when the table is empty
     * or the dbIsOpen test fails. Unlike the other getters it does not reopen LocalizationHelper's
     * data source.
     */
    public String retrieveUser() {
    	if (!dbIsOpen()) {
    		return null;
    	}
    	
    	String user = null;
    	
    	if (!dbIsOpen()) {
    		return null;
    	}
        // No selection or ordering is given, so with several rows the value returned depends on
        // SQLite's scan order.
        Cursor cursor = database.query("user",
                user_columns,
                null, null, null, null, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            user = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return user;
    }
}
