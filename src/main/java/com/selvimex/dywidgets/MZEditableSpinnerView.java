package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Editable drop-down field: shown like a drop-down field ({@link MZCatalogView}), from the choices of its catalog.
 */
public class MZEditableSpinnerView extends MZCatalogView {

    public MZEditableSpinnerView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        super(context, field, domUtils);
    }
}
