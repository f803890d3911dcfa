/*
 * Builds a repeatable field group whose view comes wholly from MZFieldViewHelper.groupView for the
 * field and id number; the section alias map and section attributes given at construction are kept
 * as fields.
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
 * Repeatable field group: one summary line per item of the record's array.
 */
public class NewMzRepeatableFieldGroup extends MZDynamicView implements MZItem {

    AppCompatActivity mzContext;
    MZMetaField fieldObj;
    MZDomainUtils domUtils;
    HashMap<String, HashMap<String, String>> sectionAliasMap;
    ArrayList<MZMetaAttrs> sectionAttrs;
    /**
     * This field is public and the constructor does not set it, so it stays null until code
     * outside assigns it.
     */
    public MZSectionFragment parentFragment;

    public NewMzRepeatableFieldGroup(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils,
            HashMap<String, HashMap<String, String>> sectionAliasMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        this.mzContext = context;
        this.fieldObj = field;
        this.domUtils = domUtils;
        this.sectionAliasMap = sectionAliasMap;
        this.sectionAttrs = sectionAttrs;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // The view is rebuilt by the helper on each call and nothing is cached here.
        return MZFieldViewHelper.groupView(mzContext, fieldObj, domUtils, idNum);
    }
}
