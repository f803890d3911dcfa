/*
 * Shows the record's contact value in a plain text box; each edit is written into the host's
 * record and sets isDirty. When an MZBaseDyActivity hosts it, it also registers itself as the
 * host's current contact view.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Contact field: the record's contact as text; edits go back into the record.
 */
public class MZContactView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;
    public MZSectionFragment parentFragment;

    public MZContactView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // inputType 0 leaves the EditText's default input type.
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, this);
        // The host keeps only the last contact view built.
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).curContactView = this;
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
