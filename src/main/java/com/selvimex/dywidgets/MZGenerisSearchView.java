/*
 * Builds a generic-search field: getView asks MZFieldViewHelper for an edit box for the field,
 * handing it this view, and wraps that box in the helper's frame under the given id number.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Generic-search field: the searched value as text in the given mode; edits go back into the record.
 */
public class MZGenerisSearchView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;
    int mode;

    public MZGenerisSearchView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, int mode) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.mode = mode;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // A new box is made on every getView call and replaces the one held in valueEditText; 0 is
        // passed here where MZPhoneView passes a phone input type.
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, this);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
