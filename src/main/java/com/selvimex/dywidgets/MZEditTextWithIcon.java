package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Text field with a picker icon (product SKU): the record's value; edits go back into the record. The host keeps it as the tree-picker target.
 */
public class MZEditTextWithIcon extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;
    MZSectionFragment parentFragment;

    public MZEditTextWithIcon(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZSectionFragment parentFragment) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentFragment = parentFragment;
    }

    @Override
    public View getView(int idNum) throws UIException {
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, this);
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).curEditTextTreeView = this;
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
