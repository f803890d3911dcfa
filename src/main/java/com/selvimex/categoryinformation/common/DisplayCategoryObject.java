/*
 * Holds the three ordered lists read from category_information.json: panel cards, grid items and
 * sections. Each list is null when the content lacks it. The getters return the stored lists
 * themselves, so a caller that changes one changes this object.
 */
package com.selvimex.categoryinformation.common;

import java.util.LinkedList;

/**
 * The content of category_information.json: the panel cards, the grid and the sections.
 */
public class DisplayCategoryObject {

    private LinkedList<CategoryPanelCardItem> categoryPanelCardList;
    private LinkedList<CategoryPanelGridItem> categoryPanelGrid;
    private LinkedList<CategorySection> categorySectionsList;

    public LinkedList<CategoryPanelCardItem> getCategoryPanelCardList() {
        return categoryPanelCardList;
    }

    public LinkedList<CategoryPanelGridItem> getCategoryPanelGrid() {
        return categoryPanelGrid;
    }

    public LinkedList<CategorySection> getCategorySectionsList() {
        return categorySectionsList;
    }
}
