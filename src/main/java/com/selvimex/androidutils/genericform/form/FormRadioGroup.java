/*
 * Builds a labelled vertical radio group from the options field's children, preselects the option
 * whose label matches the stored value, and on each change stores the chosen label, revalidates
 * the field and notifies the toggle handler.
 */
package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.genericform.VOCValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.List;
import java.util.Map;

/**
 * A group of radio choices of the generic form: one button per entry of the given field's
 * fieldList, labelled with its name; the chosen label is stored as the value.
 */
public class FormRadioGroup extends FormWidget {

    protected RadioGroup _group;

    public FormRadioGroup(Field options, List<Field> fields, final Form form, Context context, String name, int id,
                          Map<String, String> appMesagesMap, String skiprules, int mode) {
        super(context, name);
        final AppCompatActivity activity = (AppCompatActivity) context;
        final int index = indexOf(fields, id);
        final Field field = fields.get(index);

        addLabel(context, name, isRequired(field));
        _group = new RadioGroup(context);
        _group.setOrientation(RadioGroup.VERTICAL);
        if (options.getFieldList() != null) {
            for (Field option : options.getFieldList()) {
                RadioButton button = new RadioButton(context);
                // The label is the first intl entry's name; an option with no label or no intl
                // entries gets an empty text.
                String text = option.getLabel() != null && option.getLabel().getIntl() != null
                        && option.getLabel().getIntl().size() > 0 ? option.getLabel().getIntl().get(0).getName() : "";
                button.setText(text);
                button.setEnabled(mode != 3);
                _group.addView(button);
                // The match is exact and case-sensitive: with options "Yes" and "No" and a stored
                // "No", the second button starts checked; this runs before the listener exists, so
                // nothing is stored or validated yet.
                if (text != null && text.equals(field.getValue())) {
                    button.setChecked(true);
                }
            }
        }
        _group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The group gives its buttons generated ids when they are added, so the id finds
                // the button; a cleared group reports -1, finds nothing, and "" is stored.
                RadioButton checked = (RadioButton) group.findViewById(checkedId);
                field.setValue(checked != null ? checked.getText().toString() : "");
                VOCValidationHelper.validateField(activity, form, field, index, field.getValue());
                if (_handler != null) {
                    _handler.toggle(FormRadioGroup.this);
                }
            }
        });
        _layout.addView(_group);
        addValidationLabel(context, field, appMesagesMap);
    }

    @Override
    public String getValue() {
        // Reads the group's current choice rather than the field, giving "" when nothing is
        // checked.
        RadioButton checked = (RadioButton) _group.findViewById(_group.getCheckedRadioButtonId());
        return checked != null ? checked.getText().toString() : "";
    }
}
