/*
 * Shows the record's value at the field's key as read-only text inside the labelled frame, with
 * the required mark and any error the host holds for the field; nothing is written back.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Discount-and-tax field: the record's discount and tax, shown as text.
 */
public class MZDiscountAndTaxView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    TextView valueText;

    public MZDiscountAndTaxView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // An absent key or record shows empty text.
        valueText = MZFieldViewHelper.text(mzContext, MZFieldViewHelper.value(fieldObj, domUtils));
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueText);
    }
}
