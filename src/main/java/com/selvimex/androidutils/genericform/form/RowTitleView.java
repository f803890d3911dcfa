/*
 * Builds a form row holding only a bold title: the constructor creates a text view showing the
 * row's name and adds it to the FormWidget layout.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;

/**
 * A bold title row between the fields of the generic form.
 */
public class RowTitleView extends FormWidget {

    public RowTitleView(Form form, List<Field> fields, Context context, String name, int id) {
        super(context, name);
        TextView title = new TextView(context);
        title.setText(name);
        // setTextSize without a unit uses scaled pixels.
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(10, 0, 10, 0);
        _layout.addView(title);
    }
}
