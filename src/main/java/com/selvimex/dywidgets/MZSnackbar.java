package com.selvimex.dywidgets;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a field's help text as a snackbar under the given view.
 */
public class MZSnackbar {

    public void showToolTip(Context context, View anchor, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Snackbar.make(anchor, text, Snackbar.LENGTH_LONG).show();
    }
}
