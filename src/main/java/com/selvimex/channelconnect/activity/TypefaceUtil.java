package com.selvimex.channelconnect.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the platform's default typefaces (e.g. SERIF) with a font of the assets, for every text
 * that uses it.
 */
public class TypefaceUtil {

    public static void overrideFont(Context context, String defaultFontName, String fontAssetPath) {
        try {
            Typeface custom = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, custom);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Cannot set " + fontAssetPath + " as " + defaultFontName + ": " + e);
        }
    }
}
