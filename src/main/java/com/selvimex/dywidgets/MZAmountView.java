/*
 * Shows the record's value at the field's key in a numeric text box that accepts a decimal point,
 * inside the labelled frame with its required mark and error line. While the field is editable,
 * each text change is written into the host's record JSON and sets isDirty.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Amount field: the record's amount in a decimal box; edits go back into the record.
 */
public class MZAmountView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;

    public MZAmountView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // Passing this as the owner is what lets the helper set isDirty on each change. When the
        // field cannot be edited, the box is disabled and turns dark grey.
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, MZFieldViewHelper.numberInput(true), this);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
