/*
 * Builds a twin-lookup field as an edit box from MZFieldViewHelper, and under an MZBaseDyActivity
 * host it makes the box set this view as the activity's selected lookup view whenever the box
 * gains focus.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Twin lookup field: the looked-up value as text; edits go back into the record.
 */
public class MZTwinLookUp extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    EditText valueEditText;

    public MZTwinLookUp(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        valueEditText = MZFieldViewHelper.editText(mzContext, fieldObj, domUtils, 0, this);
        // The instanceof check comes before the listener is added, which is why the cast inside
        // the callback cannot fail.
        if (mzContext instanceof MZBaseDyActivity) {
            valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus sets the reference and losing focus leaves it, so the
                    // twin lookup that was focused last stays selected.
                    if (hasFocus) {
                        ((MZBaseDyActivity) mzContext).selectedLookupView = MZTwinLookUp.this;
                    }
                }
            });
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueEditText);
    }
}
