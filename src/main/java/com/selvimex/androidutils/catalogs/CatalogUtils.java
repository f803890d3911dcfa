package com.selvimex.androidutils.catalogs;

import android.app.Activity;

import com.selvimex.androidutils.Utils;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalog look-ups of the dynamic screens: the name of a catalog code, from the catalog
 * definitions stored for the screen's business object ({catalogName: [{code, name}]}).
 */
public class CatalogUtils {

    private static CatalogUtils instance;

    public static synchronized CatalogUtils getInstance() {
        if (instance == null) {
            instance = new CatalogUtils();
        }
        return instance;
    }

    /** The entry's name, or the code itself when the catalog does not list it. */
    public String getNameFromCatalog(Activity activity, String catalogName, String code) {
        if (code == null || catalogName == null || !(activity instanceof MZBaseDyActivity)) {
            return code;
        }
        String defn = new OfflineDataHelper().getEntityFromDB(activity, Utils.getInstance().getMetaStorageName(
                activity, ((MZBaseDyActivity) activity).SB_NAME) + "_CATALOG_DEFN");
        if (defn == null) {
            return code;
        }
        try {
            JSONArray entries = new JSONObject(defn).optJSONArray(catalogName);
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (code.equals(entry.optString("code"))) {
                    return entry.optString("name", code);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
