package com.selvimex.categoryinformation.fragment;

import android.text.util.Linkify;

import com.selvimex.categoryinformation.common.CategoryPanelCardItem;

/** The "links" section: the category's web links, one a row, each opening in the browser. */
public class CategoryLinksFragment extends CategorySectionFragment {

    @Override
    protected void showContent(Iterable<CategoryPanelCardItem> cards) {
        String links = cardValue(cards, "links");
        if (links != null && !links.isEmpty()) {
            for (String link : links.split("\n")) {
                Linkify.addLinks(addRow(link), Linkify.WEB_URLS);
            }
        }
    }
}
