/*
 * Adds a row for the card keyed "categoryCode", then one for "name", in that order. Either row is
 * skipped when its card is missing or has no value.
 */
package com.selvimex.categoryinformation.fragment;

import com.selvimex.categoryinformation.common.CategoryPanelCardItem;

/** The "ctgry_info" section: the category's code and name. */
public class CategoryInformationFragment extends CategorySectionFragment {

    @Override
    protected void showContent(Iterable<CategoryPanelCardItem> cards) {
        String code = cardValue(cards, "categoryCode");
        String name = cardValue(cards, "name");
        if (code != null) {
            addRow(code);
        }
        if (name != null) {
            addRow(name);
        }
    }
}
