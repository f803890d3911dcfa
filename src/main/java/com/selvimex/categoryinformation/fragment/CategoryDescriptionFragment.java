/*
 * Adds one row with the value of the card keyed "description", matched without regard to case. It
 * adds nothing when that card is missing or has no value.
 */
package com.selvimex.categoryinformation.fragment;

import com.selvimex.categoryinformation.common.CategoryPanelCardItem;

/** The "desc" section: the category's description. */
public class CategoryDescriptionFragment extends CategorySectionFragment {

    @Override
    protected void showContent(Iterable<CategoryPanelCardItem> cards) {
        String description = cardValue(cards, "description");
        if (description != null) {
            addRow(description);
        }
    }
}
