package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Repeatable field group with multi-selection: shown like {@link NewMzRepeatableFieldGroup}, one summary line per item of the record's array.
 */
public class MZRepeatableFieldGroupWithSelection extends NewMzRepeatableFieldGroup {

    public MZRepeatableFieldGroupWithSelection(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils,
            HashMap<String, HashMap<String, String>> sectionAliasMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        super(context, field, domUtils, sectionAliasMap, sectionAttrs);
    }
}
