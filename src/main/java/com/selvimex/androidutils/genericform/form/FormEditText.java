package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.genericform.VOCValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * Text field of the generic form. Every edit is stored in the field and validated; the row is
 * registered by position in FormFragment.resultCodeLayout so that formulas can hide it, and it is
 * built hidden when a formula has just set isHidden.
 */
public class FormEditText extends FormWidget {

    /**
     * One-shot flag set by another widget's hide formula; the next text widget built is hidden.
     */
    public static boolean isHidden = false;

    protected EditText _input;
    protected List<Field> _fieldData;
    protected int _index;
    protected Form mForm;
    protected AppCompatActivity _activity;

    public FormEditText(List<Field> fields, Form form, Context context, String name, int id,
                        Map<String, String> appMesagesMap, String skiprules, int mode) {
        super(context, name);
        _fieldData = fields;
        mForm = form;
        _activity = (AppCompatActivity) context;
        _index = indexOf(fields, id);
        final Field field = fields.get(_index);

        addLabel(context, name, isRequired(field));

        _input = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 10);
        _input.setLayoutParams(params);
        _input.setPadding(25, 15, 5, 15);
        _input.setBackground(context.getResources().getDrawable(R.drawable.background_border_form_def_elements));
        setUpInput(context);
        _input.setText(field.getValue() != null ? field.getValue() : "");
        if (mode == 3) {
            _input.setEnabled(false);
        }
        _input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = _input.getText().toString().trim();
                field.setValue(text);
                VOCValidationHelper.validateField(_activity, mForm, field, _index, text);
            }
        });
        _layout.addView(_input);

        addValidationLabel(context, field, appMesagesMap);
        register();

        if (isHidden) {
            _layout.setVisibility(View.GONE);
            isHidden = false;
        }
        VOCValidationHelper.validateField(_activity, mForm, field, _index, _input.getText().toString().trim());
    }

    /**
     * Single-line text; subclasses set their own input kind.
     */
    protected void setUpInput(Context context) {
        _input.setSingleLine(true);
    }

    /**
     * Lets hide formulas reach this row by its position.
     */
    protected void register() {
        FormFragment.resultCodeLayout.put(_index, _layout);
    }

    @Override
    public String getValue() {
        return _input.getText().toString();
    }

    @Override
    public void setValue(String value) {
        _input.setText(value);
    }
}
