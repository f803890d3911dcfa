/*
 * Shows the record's value at the field's key as read-only text inside the labelled frame; the
 * value is the stored string, or empty when the key or record is missing. When an MZBaseDyActivity
 * hosts it, getView also registers this widget as the host's current attachments view.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Attachments field: the attachments the record holds at the field's key, shown as text in the given mode.
 */
public class MZAttachmentsView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    TextView valueText;
    MZDynamicViewContainer parentViewContainer;
    int mode;

    public MZAttachmentsView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils, MZDynamicViewContainer parentViewContainer, int mode) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.parentViewContainer = parentViewContainer;
        this.mode = mode;
    }

    @Override
    public View getView(int idNum) throws UIException {
        valueText = MZFieldViewHelper.text(mzContext, MZFieldViewHelper.value(fieldObj, domUtils));
        // Each build overwrites the host's curAttachmentsView, so the host keeps the widget built
        // last; hosts of other types get no registration.
        if (mzContext instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) mzContext).curAttachmentsView = this;
        }
        return MZFieldViewHelper.frame(mzContext, fieldObj, idNum, valueText);
    }
}
