package com.selvimex.categoryinformation.common;

import java.util.List;

/**
 * One section of the category screen as category_information.json lists it: its code (which
 * screen shows it), name and label code, the search entity its count comes from, and its child
 * sections. The page label and the previous/next section codes are set when the list is loaded.
 */
public class CategorySection {

    private String sectionCode;
    private String name;
    private String localeCode;
    private String entityName;
    private List<CategorySection> childSections;
    private String pageNo;
    private String prevScreen;
    private String nextScreen;

    public String getSectionCode() {
        return sectionCode;
    }

    public String getName() {
        return name;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public String getEntityName() {
        return entityName;
    }

    public List<CategorySection> getChildSections() {
        return childSections;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPrevScreen() {
        return prevScreen;
    }

    public void setPrevScreen(String prevScreen) {
        this.prevScreen = prevScreen;
    }

    public String getNextScreen() {
        return nextScreen;
    }

    public void setNextScreen(String nextScreen) {
        this.nextScreen = nextScreen;
    }
}
