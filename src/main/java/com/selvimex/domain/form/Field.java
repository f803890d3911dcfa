package com.selvimex.domain.form;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a form definition: its id, alias, type, label, attributes and the value the user
 * enters. A "fieldGroup" holds its children in fieldList; repeatable fields keep their copies in
 * instance. Attributes and children default to empty lists, which the form screens expect.
 */
public class Field {

    private int id;
    private String alias;
    private String type;
    private Label label;
    private String value;
    private String skiprules;
    private List<FieldProperties> attrs = new ArrayList<FieldProperties>();
    private List<Field> fieldList = new ArrayList<Field>();
    private List<Field> instance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSkiprules() {
        return skiprules;
    }

    public void setSkiprules(String skiprules) {
        this.skiprules = skiprules;
    }

    public List<FieldProperties> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<FieldProperties> attrs) {
        this.attrs = attrs;
    }

    public List<Field> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<Field> fieldList) {
        this.fieldList = fieldList;
    }

    public List<Field> getInstance() {
        return instance;
    }

    public void setInstance(List<Field> instance) {
        this.instance = instance;
    }

    private List<Attachments> attachments;

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }
}
