/*
 * Builds one radio button row tied to its field: checked means "Y", unchecked stores the empty
 * string, and each change is validated and passed to the toggle handler.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.genericform.VOCValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * A single radio choice of the generic form; choosing it stores "Y".
 */
public class FormRadio extends FormWidget {

    protected RadioButton _radio;

    public FormRadio(Field parent, List<Field> fields, final Form form, Context context, String name, int id,
                     Map<String, String> appMesagesMap, String skiprules, int mode) {
        super(context, name);
        final AppCompatActivity activity = (AppCompatActivity) context;
        final int index = indexOf(fields, id);
        final Field field = fields.get(index);

        _radio = new RadioButton(context);
        _radio.setText(isRequired(field) ? "* " + name : name);
        // Set before the listener exists, so the first state is neither stored nor validated.
        _radio.setChecked("Y".equalsIgnoreCase(field.getValue()));
        if (mode == 3) {
            _radio.setEnabled(false);
        }
        _radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Tapping a radio button that is already checked does nothing, so the empty value
                // arrives only through setValue or other code that unchecks it.
                field.setValue(isChecked ? "Y" : "");
                VOCValidationHelper.validateField(activity, form, field, index, field.getValue());
                if (_handler != null) {
                    // The handler exists only after setToggleHandler, so earlier changes skip this
                    // step.
                    _handler.toggle(FormRadio.this);
                }
            }
        });
        _layout.addView(_radio);
        addValidationLabel(context, field, appMesagesMap);
    }

    @Override
    public String getValue() {
        // Read from the button rather than from the field.
        return _radio.isChecked() ? "Y" : "";
    }

    @Override
    public void setValue(String value) {
        _radio.setChecked("Y".equalsIgnoreCase(value));
    }
}
