/*
 * Shows the record's value at the field's key in a text box whose input type follows the field's
 * type, inside the labelled frame. Edits are written into the host's record and set isDirty.
 */
package com.selvimex.dywidgets;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Text field (text, textarea, decimal): the record's value in a text box of the field's kind;
 * edits go back into the record.
 */
public class MZEditTextWithLable extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    MZSectionFragment parentFragment;
    EditText valueEditText;

    public MZEditTextWithLable(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZSectionFragment parentFragment) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentFragment = parentFragment;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // Only a "textarea" type, in any case, asks for a multi-line box; a null type counts as
        // single-line.
        return getView(idNum, !"textarea".equalsIgnoreCase(fieldObj.getType()));
    }

    /** singleLine false gives a multi-line box. */
    public View getView(int idNum, boolean singleLine) throws UIException {
        int inputType;
        // The decimal type takes precedence over singleLine: a decimal field gets numeric input
        // with a decimal point even when a caller passes false.
        if ("decimal".equalsIgnoreCase(fieldObj.getType())) {
            inputType = MZFieldViewHelper.numberInput(true);
        } else if (singleLine) {
            inputType = InputType.TYPE_CLASS_TEXT;
        } else {
            // Example: type "textarea" arrives with singleLine false and gets TYPE_CLASS_TEXT plus
            // the multi-line flag, while type "text" gets plain TYPE_CLASS_TEXT.
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, inputType, this);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
