/*
 * A plain data holder for a labelled group of sections. Each accessor returns or replaces the
 * stored reference as it is, and sections stays null until set.
 */
package com.selvimex.domain.form;

import java.util.List;

/**
 * A group of form sections with its label and skip-rule flag.
 */
public class SectionGroup {

    private Label label;
    /**
     * This is the group's skip-rule flag, kept as a raw string.
     */
    private String skiprules;
    private List<Section> sections;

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

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
