/*
 * Holds one section group as read from the metadata. Only the section list has a setter, so it is
 * the one part a caller can replace after loading; every other value stays as the metadata gave
 * it.
 */
package com.selvimex.uimodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of sections in the form metadata.
 */
public class MZMetaSectionGroup {

    private String alias;
    private String type;
    private String canskiprules;
    private String meta;
    private String idNum;
    private MZMetaLabel label;
    private ArrayList<MZMetaAttrs> attrs;
    /**
     * A List, unlike the arrays of section fields. It is null when the metadata lists no sections.
     */
    private List<MZMetaSection> sections;

    public String getAlias() {
        return alias;
    }

    public String getType() {
        return type;
    }

    public String getCanskiprules() {
        return canskiprules;
    }

    public String getMeta() {
        return meta;
    }

    public String getIdNum() {
        return idNum;
    }

    public MZMetaLabel getLabel() {
        return label;
    }

    public ArrayList<MZMetaAttrs> getAttrs() {
        return attrs;
    }

    public List<MZMetaSection> getSections() {
        return sections;
    }

    public void setSections(List<MZMetaSection> sections) {
        this.sections = sections;
    }
}
