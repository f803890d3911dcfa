package com.selvimex.domain.form;

/**
 * One attribute of a form field (required, scale, displaytype, groupname, hidden, …): its name,
 * its value and, for rules such as hidden, the formula that decides it.
 */
public class FieldProperties {

    private String name;
    private String value;
    private String formula;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
