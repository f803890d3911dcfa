package com.selvimex.dywidgets;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Date-and-time field: the record's date-time in a text box; edits go back into the record. The
 * host keeps the last one built so the page can store its shown value once the page is built.
 */
public class MZDateTimeView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    MZDynamicViewContainer parentViewContainer;
    EditText valueEditText;

    public MZDateTimeView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZDynamicViewContainer parentViewContainer) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentViewContainer = parentViewContainer;
    }

    @Override
    public View getView(int idNum) throws UIException {
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils,
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL, this);
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).mzDateTimeView = this;
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }

    /** Stores the shown value at the field's key when the field can be edited. */
    public void updateModelKeyField() {
        if (valueEditText != null && MZFieldViewHelper.isEditable(mzContext, fieldObj)) {
            MZFieldViewHelper.write(mzContext, domUtils, fieldObj, valueEditText.getText().toString());
        }
    }
}
