package com.selvimex.domain.form;

import java.util.List;

/**
 * The body of a form-sync (entity status) call: the local records to check.
 */
public class FormEntityRequest {

    private List<Entities> entities;

    public List<Entities> getEntities() {
        return entities;
    }

    public void setEntities(List<Entities> entities) {
        this.entities = entities;
    }
}
