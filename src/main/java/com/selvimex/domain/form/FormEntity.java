package com.selvimex.domain.form;

/**
 * The server's sync state of one record: its id and whether the local copy is out of date.
 */
public class FormEntity {

    private String id;
    private boolean outOfSync;

    public String getId() {
        return id;
    }

    public boolean isOutOfSync() {
        return outOfSync;
    }
}
