package com.selvimex.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds button backgrounds: rounded solid shapes and a pressed/normal state list.
 */
public class MZSelector {

    private static MZSelector instance;

    public static synchronized MZSelector getInstance() {
        if (instance == null) {
            instance = new MZSelector();
        }
        return instance;
    }

    /** A rectangle with the corner radius (px) and fill colour; a stroke colour when given. */
    public GradientDrawable getBackgroundToView(int cornerRadius, int fillColor, Integer strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(fillColor);
        if (strokeColor != null) {
            drawable.setStroke(1, strokeColor);
        }
        return drawable;
    }

    /** The selected drawable while pressed or selected, else the normal one. */
    public Drawable getBackgroundDrawable(Drawable normal, Drawable selected) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, selected);
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[]{}, normal);
        return states;
    }
}
