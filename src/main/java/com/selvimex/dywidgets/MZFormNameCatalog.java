package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Form-name field: shown like a drop-down field ({@link MZCatalogView}), from the choices of its catalog.
 */
public class MZFormNameCatalog extends MZCatalogView {

    public MZFormNameCatalog(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils) {
        super(context, field, domUtils);
    }
}
