package com.selvimex.uimodel;

import com.selvimex.domain.form.Intl;

import java.util.List;

/**
 * Label of a form element: a localization code and the display names per locale.
 */
public class MZMetaLabel {

    private String code;
    private List<Intl> intl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Intl> getIntl() {
        return intl;
    }

    public void setIntl(List<Intl> intl) {
        this.intl = intl;
    }
}
