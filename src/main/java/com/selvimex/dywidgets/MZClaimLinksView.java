/*
 * Shows the record's value at the field's key as read-only text in the labelled frame. Under an
 * MZBaseDyActivity host, it also registers itself as the host's current claim-links view.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Claim-links field: the record's claim links, shown as text.
 */
public class MZClaimLinksView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    TextView valueText;

    public MZClaimLinksView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        valueText = MZFieldViewHelper.text(mzContext, MZFieldViewHelper.value(fieldObj, domUtils));
        // Each build replaces curClaimLinksView, so the host holds the widget built last.
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).curClaimLinksView = this;
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueText);
    }
}
