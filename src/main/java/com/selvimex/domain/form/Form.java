package com.selvimex.domain.form;

import java.util.List;

/**
 * A form definition's body: either section groups of sections of fields, or a flat field list;
 * an entity form keeps its record as JSON in value.
 */
public class Form {

    private List<SectionGroup> sectionGroups;
    private List<Field> fields;

    public List<SectionGroup> getSectionGroups() {
        return sectionGroups;
    }

    public void setSectionGroups(List<SectionGroup> sectionGroups) {
        this.sectionGroups = sectionGroups;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
