/*
 * Shows a field group as its title plus one summary line per item, built from the record by
 * MZFieldViewHelper.groupView. With a repeatModalKey such as "items" holding two elements, a
 * member key "qty" is read as items[0].qty and items[1].qty; without a repeat key, a single line
 * is drawn.
 */
package com.selvimex.dywidgets;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Field group drawn on one row: its member fields' values as one summary line.
 */
public class MZFieldGroupSameRowView extends MZDynamicView {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    HashMap<String, HashMap<String, String>> sectionAliasMap;
    ArrayList<MZMetaAttrs> sectionAttrs;

    public MZFieldGroupSameRowView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils,
            HashMap<String, HashMap<String, String>> sectionAliasMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.sectionAliasMap = sectionAliasMap;
        this.sectionAttrs = sectionAttrs;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // The delete icon shows only when the group is editable, repeats, and has at least one
        // item.
        return MZFieldViewHelper.groupView(mzContext, fieldObj, domUtils, idNum);
    }
}
