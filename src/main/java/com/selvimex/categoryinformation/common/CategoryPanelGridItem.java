package com.selvimex.categoryinformation.common;

/**
 * One item of the category screen's grid, as category_information.json lists it.
 */
public class CategoryPanelGridItem {
}
