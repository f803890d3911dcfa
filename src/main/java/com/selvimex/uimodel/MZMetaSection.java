/*
 * Holds one section as read from the metadata, together with the bookkeeping set on its repeat
 * copies. No method derives or checks a value. Each getter returns what was last set, or the
 * field's default when nothing was: null for objects and 0 for the ints.
 */
package com.selvimex.uimodel;

import java.util.ArrayList;

/**
 * A section (one page of the form) in the metadata. A repeatable section is copied once per
 * array entry of the domain; the copy records its group, indexes and current entry.
 */
public class MZMetaSection {

    private String alias;
    private String type;
    /**
     * Kept as the raw metadata string and not parsed here.
     */
    private String canskiprules;
    /**
     * Raw metadata string and not interpreted in this class.
     */
    private String meta;
    private String idNum;
    private MZMetaLabel label;
    /**
     * Null when the metadata gives no attributes, so callers must check before iterating.
     */
    private ArrayList<MZMetaAttrs> attrs;
    /**
     * Array of the section's fields, null when none were given.
     */
    private MZMetaField[] fields;
    /**
     * Null on a section that is not a repeat copy.
     */
    private String sectionGroupName;
    /**
     * The int fields from here down default to 0. A section that was never copied therefore
     * reports the same values as the first entry of a repeat, so 0 alone does not mark a copy.
     */
    private int sgIndex;
    private int sectionIndex;
    /**
     * Only set through setRepeatLength; nothing here keeps curInd below it.
     */
    private int repeatLength;
    private int curInd;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCanskiprules() {
        return canskiprules;
    }

    public void setCanskiprules(String canskiprules) {
        this.canskiprules = canskiprules;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public MZMetaLabel getLabel() {
        return label;
    }

    public void setLabel(MZMetaLabel label) {
        this.label = label;
    }

    public ArrayList<MZMetaAttrs> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<MZMetaAttrs> attrs) {
        this.attrs = attrs;
    }

    public MZMetaField[] getFields() {
        return fields;
    }

    public void setFields(MZMetaField[] fields) {
        this.fields = fields;
    }

    public String getSectionGroupName() {
        return sectionGroupName;
    }

    public void setSectionGroupName(String sectionGroupName) {
        this.sectionGroupName = sectionGroupName;
    }

    public int getSgIndex() {
        return sgIndex;
    }

    public void setSgIndex(int sgIndex) {
        this.sgIndex = sgIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getRepeatLength() {
        return repeatLength;
    }

    public void setRepeatLength(int repeatLength) {
        this.repeatLength = repeatLength;
    }

    public int getCurInd() {
        return curInd;
    }

    public void setCurInd(int curInd) {
        this.curInd = curInd;
    }
}
