package com.selvimex.domain.form;

import java.util.List;

/**
 * A section of a form: a label, its fields and the skip-rule flag ("Y" when it may be skipped).
 */
public class Section {

    private Label label;
    private String skiprules;
    private List<Field> fields;

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public String getSkiprules() {
        return skiprules;
    }

    public void setSkiprules(String skiprules) {
        this.skiprules = skiprules;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
