package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Field group drawn as a section: its member fields' values as a summary; a tap opens the group's details.
 * It is drawn as the one-row group is (MZFieldViewHelper.groupView).
 */
public class MZFieldGroupSectionView extends MZFieldGroupSameRowView {

    public MZFieldGroupSectionView(AppCompatActivity context, MZMetaField field, MZDomainUtils domUtils,
            HashMap<String, HashMap<String, String>> sectionAliasMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        super(context, field, domUtils, sectionAliasMap, sectionAttrs);
    }
}
