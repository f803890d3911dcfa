/*
 * Builds a phone-number field as an edit box from MZFieldViewHelper, handed this view and wrapped
 * in the helper's frame under the given id number.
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
 * Phone-number field: the record's number in a phone keypad box; edits go back into the record.
 */
public class MZPhoneView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;

    public MZPhoneView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // InputType.TYPE_CLASS_PHONE is the standard Android input class for phone numbers, so the
        // soft keyboard offers a phone keypad; the other text fields here pass 0 instead.
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, InputType.TYPE_CLASS_PHONE, this);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
