package com.selvimex.androidutils.genericform.form;

import android.content.Context;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * Lookup field of the generic form: the value to look up is typed in and stored as text.
 */
public class FormLookupSearch extends FormEditText {

    public FormLookupSearch(List<Field> fields, Form form, Context context, String name, int id,
                            Map<String, String> appMesagesMap, String skiprules, int mode) {
        super(fields, form, context, name, id, appMesagesMap, skiprules, mode);
    }
}
