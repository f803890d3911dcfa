package com.selvimex.dywidgets;

import android.view.View;

import com.google.gson.Gson;
import com.selvimex.common.UIException;

/**
 * A field widget of the dynamic forms: builds its view for a field of the record; isDirty marks
 * a value the user changed and that is not saved yet.
 */
public abstract class MZDynamicView {

    public boolean isDirty;

    private Gson gson;

    public abstract View getView(int idNum) throws UIException;

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
