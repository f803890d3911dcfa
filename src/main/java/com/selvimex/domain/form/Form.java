package com.selvimex.domain.form;

import java.util.List;

/**
 * A form definition's body: either section groups of sections of fields, or a flat field list.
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
}
