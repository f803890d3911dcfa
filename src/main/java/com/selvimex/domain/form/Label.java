package com.selvimex.domain.form;

import java.util.List;

/**
 * The label of a form element, held as its localized texts.
 */
public class Label {

    private List<Intl> intl;

    public List<Intl> getIntl() {
        return intl;
    }

    public void setIntl(List<Intl> intl) {
        this.intl = intl;
    }
}
