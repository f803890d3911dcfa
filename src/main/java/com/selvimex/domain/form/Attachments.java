package com.selvimex.domain.form;

/**
 * A file attached to a form field: its file name and, once uploaded, the server's generated file
 * name as url.
 */
public class Attachments {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
