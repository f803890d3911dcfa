/*
 * Shows the given name as plain 15sp text with side padding; it holds no field value, so the base
 * getValue returns "" and nothing is validated.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.widget.TextView;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;

/**
 * Read-only text of the generic form (an instruction or a document line).
 */
public class FormTextView extends FormWidget {

    protected TextView _text;

    public FormTextView(Form form, List<Field> fields, Context context, String name, int id) {
        super(context, name);
        _text = new TextView(context);
        _text.setText(name);
        _text.setTextSize(15);
        _text.setPadding(10, 0, 10, 0);
        _layout.addView(_text);
    }
}
