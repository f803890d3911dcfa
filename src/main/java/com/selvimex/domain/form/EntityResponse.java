package com.selvimex.domain.form;

/**
 * One item of a form-sync reply: the sync state of each record that was sent.
 */
public class EntityResponse {

    private FormEntity[] entities;

    public FormEntity[] getEntities() {
        return entities;
    }
}
