/*
 * Behaves like the single-line text field, except that setUpInput, which FormEditText's
 * constructor calls before filling in the value, makes the input multi-line with room for at least
 * three lines.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.text.InputType;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * Multi-line text field of the generic form.
 */
public class FormTextArea extends FormEditText {

    public FormTextArea(List<Field> fields, Form form, Context context, String name, int id,
                        Map<String, String> appMesagesMap, String skiprules, int mode, boolean isFromVocSB) {
        super(fields, form, context, name, id, appMesagesMap, skiprules, mode);
    }

    @Override
    protected void setUpInput(Context context) {
        _input.setSingleLine(false);
        _input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The input is at least three lines tall even when empty, and longer text makes it taller.
        _input.setMinLines(3);
    }
}
