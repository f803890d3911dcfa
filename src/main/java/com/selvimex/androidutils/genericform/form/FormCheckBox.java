/*
 * Builds a check box row whose first state comes from the field ("Y" in any case checks it); each
 * change writes "Y" or "N" back to the field, revalidates it and lets the toggle handler react.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.genericform.VOCValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * Check box of the generic form; the field's value is "Y" when checked and "N" otherwise.
 */
public class FormCheckBox extends FormWidget {

    protected CheckBox _checkBox;

    public FormCheckBox(Field parent, String type, List<Field> fields, final Form form, Context context, String name,
                        int id, Map<String, String> appMesagesMap, String skiprules, int mode) {
        super(context, name);
        final AppCompatActivity activity = (AppCompatActivity) context;
        final int index = indexOf(fields, id);
        final Field field = fields.get(index);

        _checkBox = new CheckBox(context);
        _checkBox.setText(isRequired(field) ? "* " + name : name);
        // Set before the listener is attached, so building the widget neither rewrites nor
        // validates the field.
        _checkBox.setChecked("Y".equalsIgnoreCase(field.getValue()));
        // In mode 3 the box shows the value but can't be changed.
        if (mode == 3) {
            _checkBox.setEnabled(false);
        }
        _checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                field.setValue(isChecked ? "Y" : "N");
                VOCValidationHelper.validateField(activity, form, field, index, field.getValue());
                // The handler is handed in after construction by setToggleHandler, so changes made
                // before that skip the toggle step.
                if (_handler != null) {
                    _handler.toggle(FormCheckBox.this);
                }
            }
        });
        _layout.addView(_checkBox);
        addValidationLabel(context, field, appMesagesMap);
    }

    @Override
    public String getValue() {
        return _checkBox.isChecked() ? "Y" : "N";
    }

    @Override
    public void setValue(String value) {
        // Only a real change of state fires the listener, so setValue with the current state
        // stores and validates nothing.
        _checkBox.setChecked("Y".equalsIgnoreCase(value));
    }
}
