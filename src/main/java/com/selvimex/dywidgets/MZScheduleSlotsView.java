/*
 * Builds a schedule-slot field as an edit box from MZFieldViewHelper, handed this view and wrapped
 * in the helper's frame under the given id number; the parent container passed in is kept in a
 * field.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Schedule-slot field: the record's slot as text; edits go back into the record.
 */
public class MZScheduleSlotsView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;
    MZDynamicViewContainer parentViewContainer;

    public MZScheduleSlotsView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZDynamicViewContainer parentViewContainer) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentViewContainer = parentViewContainer;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // As in the other text fields, 0 is passed here where MZPhoneView passes a phone input
        // type.
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, this);
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
