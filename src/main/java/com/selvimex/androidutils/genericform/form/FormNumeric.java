package com.selvimex.androidutils.genericform.form;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Number (numeric or decimal) field of the generic form. Its row and input are registered by
 * position in FormFragment.NumericFieldLayout / NumericLayout; a field whose id hiddenMap marks
 * true (set by a catalog's hide formula) is built hidden.
 */
public class FormNumeric extends FormEditText {

    /**
     * Hide decisions of the catalog formulas, by field id.
     */
    public static Map<Integer, Boolean> hiddenMap = new HashMap<Integer, Boolean>();

    public FormNumeric(List<Field> fields, Form form, Context context, String name, int id,
                       Map<String, String> appMesagesMap, String skiprules, int mode) {
        super(fields, form, context, name, id, appMesagesMap, skiprules, mode);
        if (Boolean.TRUE.equals(hiddenMap.get(id))) {
            _layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setUpInput(Context context) {
        _input.setSingleLine(true);
        _input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected void register() {
        FormFragment.NumericFieldLayout.put(_index, _layout);
        FormFragment.NumericLayout.put(_index, _input);
    }
}
