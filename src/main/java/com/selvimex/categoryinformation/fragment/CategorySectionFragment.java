/*
 * The base class for the category sections. onCreateView inflates the shared section layout and
 * finds the section named by the "screenCode" argument. It fills in the localized header title and
 * the page label, and wires the previous and next arrows to navigate to the neighbouring section
 * codes. It then calls the subclass's showContent with the shared card list, whose values the
 * category activity filled in. Subclasses read values through cardValue and add rows through
 * addRow, which writes into content, so rows can only be added once onCreateView has set it.
 */
package com.selvimex.categoryinformation.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.categoryinformation.R;
import com.selvimex.categoryinformation.common.CategoryInformationUtils;
import com.selvimex.categoryinformation.common.CategoryPanelCardItem;
import com.selvimex.categoryinformation.common.CategorySection;

/**
 * A section of the category screen: the header with the section's name, its "n Of total" and
 * the previous/next arrows (as NewUpdatePublicationFragment has them), above the section's rows
 * taken from the category cards.
 */
public abstract class CategorySectionFragment extends Fragment {

    /**
     * Null until onCreateView assigns it; addRow depends on it being set.
     */
    protected LinearLayout content;

    /** Adds the section's rows to content. */
    protected abstract void showContent(Iterable<CategoryPanelCardItem> cards);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ctgry_section, container, false);
        content = view.findViewById(R.id.ll_ctgry_section_content);
        TextView prev = view.findViewById(R.id.ctgry_prev);
        TextView next = view.findViewById(R.id.ctgry_next);
        // Loads the icon font so the arrow glyphs in prev and next render. It is read from assets
        // each time the view is created.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");
        prev.setTypeface(typeFace);
        next.setTypeface(typeFace);

        // Without arguments, or with an unknown screen code, the header and page label stay as the
        // layout defines them and the arrows do nothing.
        final CategorySection section = getArguments() == null ? null
                : CategoryInformationUtils.getInstance().getCurrentCategorySection(getArguments().getString("screenCode"));
        if (section != null) {
            ((TextView) view.findViewById(R.id.ctgry_header_title)).setText(
                    LocalizationHelper.getInstance().getLocaleString(section.getLocaleCode(), section.getName()));
            ((TextView) view.findViewById(R.id.ctgry_pageno)).setText(section.getPageNo());
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank or whitespace-only code means there is no neighbour, as for the
                    // first section's previous arrow. The code is trimmed before navigating.
                    if (section.getPrevScreen() != null && !section.getPrevScreen().trim().isEmpty()) {
                        CategoryInformationUtils.getInstance().navigateToScreen(section.getPrevScreen().trim(), (AppCompatActivity) getActivity());
                    }
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the previous arrow: a blank next code leaves the click with no
                    // effect.
                    if (section.getNextScreen() != null && !section.getNextScreen().trim().isEmpty()) {
                        CategoryInformationUtils.getInstance().navigateToScreen(section.getNextScreen().trim(), (AppCompatActivity) getActivity());
                    }
                }
            });
        }
        // Without a card list the section shows only its header.
        if (CategoryInformationUtils.getInstance().getCategoryPanelCardItemsList() != null) {
            showContent(CategoryInformationUtils.getInstance().getCategoryPanelCardItemsList());
        }
        return view;
    }

    /** The value of the card with that key, or null. */
    protected static String cardValue(Iterable<CategoryPanelCardItem> cards, String key) {
        for (CategoryPanelCardItem card : cards) {
            // Null cards are skipped and the key is compared ignoring case, so key "Description"
            // matches a card keyed "description". The first match wins, and key must not be null.
            if (card != null && key.equalsIgnoreCase(card.getMapModelKey())) {
                return card.getValue();
            }
        }
        return null;
    }

    /** Adds one row of text to content. */
    protected TextView addRow(String text) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        // These padding values are raw pixels, not dp.
        row.setPadding(0, 8, 0, 8);
        content.addView(row);
        // The row is returned so callers can style it further, as the links section does when it
        // turns URLs into links.
        return row;
    }
}
