package com.selvimex.channelconnect.activity;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;

import org.json.JSONObject;

/**
 * The app's branding properties from the asset branding.json, an object keyed by the class name of each
 * properties type (e.g. com.selvimex.domain.branding.MZLoginBCProperties). Without the asset or the key there
 * is no branding and screens keep their own look.
 */
public class BrandingHelper {

    private final Context context;

    public BrandingHelper(Context context) {
        this.context = context;
    }

    /** The branding of the given properties class, or null. */
    public Object getBrandingProperties(String className) {
        String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "branding.json");
        if (json == null) {
            return null;
        }
        try {
            JSONObject properties = new JSONObject(json).optJSONObject(className);
            return properties == null ? null : new Gson().fromJson(properties.toString(), Class.forName(className));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Shows the named icon (a string resource holding the icon font's glyph) on the icon view. */
    public static void changeBrandIcon(TextView iconView, String imageName) {
        int id = iconView.getResources().getIdentifier(imageName, "string", iconView.getContext().getPackageName());
        if (id != 0) {
            iconView.setText(id);
        }
    }
}
