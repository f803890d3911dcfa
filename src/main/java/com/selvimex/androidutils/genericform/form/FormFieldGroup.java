/*
 * Stacks a bold title and then each child widget's view, in list order, into one vertical block;
 * the children keep their own listeners and validation.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the generic form made of several fields: its title above the children's
 * widgets.
 */
public class FormFieldGroup extends FormWidget {

    protected ArrayList<FormWidget> _children;

    public FormFieldGroup(Form form, List<Field> fields, Field field, String name, Context context,
                          ArrayList<FormWidget> widgets, int index) {
        super(context, name);
        _children = widgets;
        TextView title = new TextView(context);
        title.setText(name);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(10, 0, 10, 10);
        _layout.addView(title);
        for (FormWidget widget : widgets) {
            // A child's view must not already sit in another layout, because addView throws for a
            // view that has a parent.
            _layout.addView(widget.getView());
        }
    }
}
