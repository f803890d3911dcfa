/*
 * Shows the record's value at the field's key in a text box typed as a postal address, inside the
 * labelled frame. While the field is editable, each edit is written into the host's record and
 * sets isDirty.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;
import android.text.InputType;

/**
 * Address-autofill field: the record's address text; edits go back into the record.
 */
public class MZEditTextLocationView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;
    MZSectionFragment parentFragment;

    public MZEditTextLocationView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZSectionFragment parentFragment) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentFragment = parentFragment;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // The postal-address variation only shapes the keyboard; the value is stored as typed, and
        // a box that cannot be edited is disabled and turns dark grey.
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, this);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
