/*
 * Builds a lookup field as an edit box from MZFieldViewHelper, wrapped in the helper's frame, and
 * when the host is an MZBaseDyActivity it stores itself in that activity's curLookupView.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Lookup field: the looked-up value as text; edits go back into the record. The host keeps the lookup in use.
 */
public class MZLookupView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;
    MZSectionFragment parentFragment;

    public MZLookupView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZSectionFragment parentFragment) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentFragment = parentFragment;
    }

    @Override
    public View getView(int idNum) throws UIException {
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, this);
        // This runs on each getView call, so the activity holds whichever lookup view was built
        // last; a host of any other activity type gets no registration.
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).curLookupView = this;
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
