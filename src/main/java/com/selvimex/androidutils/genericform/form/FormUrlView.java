package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.TextView;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;

/**
 * A link of the generic form: the text is shown with its web addresses clickable.
 */
public class FormUrlView extends FormWidget {

    public FormUrlView(Form form, List<Field> fields, Context context, String name, int id) {
        super(context, name);
        TextView link = new TextView(context);
        link.setText(name);
        link.setPadding(10, 0, 10, 0);
        Linkify.addLinks(link, Linkify.WEB_URLS);
        _layout.addView(link);
    }
}
