package com.selvimex.androidutils.catalogs;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;

import java.util.List;

/**
 * Reads catalogs (code/name option lists) from the local catalog store that DataSource keeps for
 * the user's locale and tenant.
 */
public class CatalogUtils {

    private static final CatalogUtils instance = new CatalogUtils();

    public static CatalogUtils getInstance() {
        return instance;
    }

    private CatalogUtils() {
    }

    /** The stored catalogs of that name (normally one), or null when the store can't be read. */
    public List<CatalogItem> getCatalogsFromDB(String catalogName, AppCompatActivity activity) {
        if (LocalizationHelper.getInstance().datasource == null) {
            LocalizationHelper.getInstance().datasource = new DataSource(activity.getApplicationContext());
        }
        DataSource dataSource = LocalizationHelper.getInstance().datasource;
        if (!dataSource.isOpen()) {
            dataSource.open();
        }
        return dataSource.getCatalogs(activity, catalogName);
    }

    /** The shown name of the catalog entry with that code, or the code itself when none matches. */
    public String getNameFromCatalog(AppCompatActivity activity, String catalogName, String code) {
        CatalogEntryCaches entry = findEntry(activity, catalogName, code, true);
        return entry != null ? entry.getEntryName() : code;
    }

    /** The code of the catalog entry with that shown name, or the name itself when none matches. */
    public String getCodeFromCatalog(AppCompatActivity activity, String catalogName, String name) {
        CatalogEntryCaches entry = findEntry(activity, catalogName, name, false);
        return entry != null ? entry.getEntryCode() : name;
    }

    private CatalogEntryCaches findEntry(AppCompatActivity activity, String catalogName, String value, boolean byCode) {
        List<CatalogItem> catalogs = getCatalogsFromDB(catalogName, activity);
        if (catalogs == null || value == null) {
            return null;
        }
        for (CatalogItem catalog : catalogs) {
            if (catalog.getCatalogEntryCaches() == null) {
                continue;
            }
            for (CatalogEntryCaches entry : catalog.getCatalogEntryCaches()) {
                String key = byCode ? entry.getEntryCode() : entry.getEntryName();
                if (value.equalsIgnoreCase(key)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
