/*
 * Reuses the text field but makes the input tap-only: a tap opens a date picker that starts at
 * today, and the chosen date is written into the input, whose text watcher in FormEditText then
 * stores and validates it.
 */
package com.selvimex.androidutils.genericform.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Date field of the generic form: a tap opens a date picker, and the date is stored as
 * yyyy-MM-dd.
 */
public class FormDate extends FormEditText {

    public FormDate(List<Field> fields, Form form, final Context context, String name, int id,
                    Map<String, String> appMesagesMap, String skiprules, int mode) {
        super(fields, form, context, name, id, appMesagesMap, skiprules, mode);
    }

    /**
     * Called by FormEditText's constructor once _input exists; the input is not focusable, so a
     * tap reaches the click listener instead of opening a keyboard.
     */
    @Override
    protected void setUpInput(final Context context) {
        _input.setSingleLine(true);
        _input.setFocusable(false);
        _input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker counts months from 0, hence the +1: month 8 and day 3 give
                        // "-09-03"; the US locale keeps the digits ASCII.
                        _input.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
