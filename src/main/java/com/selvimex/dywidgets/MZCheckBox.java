/*
 * Shows a check box for one field, ticked when the record's value is "Y" or "true" in any case.
 * Each change writes "Y" or "N" into the host's record and sets isDirty; a missing value reads as
 * "" and so starts unticked.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Check-box field: ticked when the record holds "Y" (or true); ticking writes "Y"/"N" back.
 */
public class MZCheckBox extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    CheckBox checkBox;

    public MZCheckBox(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        checkBox = new CheckBox(mzContext);
        String value = MZFieldViewHelper.value(fieldObj, domUtils);
        // value is never null here, because MZFieldViewHelper.value returns "" for a missing key
        // or record.
        checkBox.setChecked(value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true"));
        checkBox.setEnabled(MZFieldViewHelper.isEditable(mzContext, fieldObj));
        // The listener is set after setChecked, so the initial state triggers no write.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MZFieldViewHelper.write(mzContext, domUtils, fieldObj, isChecked ? "Y" : "N");
                isDirty = true;
            }
        });
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, checkBox);
    }
}
