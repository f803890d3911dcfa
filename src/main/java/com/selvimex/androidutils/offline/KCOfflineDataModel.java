package com.selvimex.androidutils.offline;

/**
 * A knowledge item saved for offline use: its id key, the folders (brands) it is saved in and
 * what it was saved from.
 */
public class KCOfflineDataModel {
    private String idKey;
    private String title;
    private String url;
    private String[] brandName;
    private String contentType;

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getBrandName() {
        return brandName;
    }

    public void setBrandName(String[] brandName) {
        this.brandName = brandName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
