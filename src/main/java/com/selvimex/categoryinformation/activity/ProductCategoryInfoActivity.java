/*
 * Builds the product category screen from the category JSON in the responseString extra and the
 * card and section setup held by CategoryInformationUtils. The shared utils object is prepared
 * first, and the parsed category is stored on it as a ProductCategory. Each panel card then gets
 * its value written into the shared card list, which the section fragments read later, so what
 * they show depends on this step having run. Cards with a value are shown as text, except the
 * links card. Tapping a section header navigates to that section's screen instead of expanding it.
 */
package com.selvimex.categoryinformation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.categoryinformation.R;
import com.selvimex.categoryinformation.adapter.CtgrySectionExpandableListAdapter;
import com.selvimex.categoryinformation.common.CategoryInformationUtils;
import com.selvimex.categoryinformation.common.CategoryPanelCardItem;
import com.selvimex.categoryinformation.common.CategorySection;
import com.selvimex.domain.product.ProductCategory;

/**
 * The product category screen (intent action ACTIVITY_PRODUCTCATEGORYINFO): the category's cards,
 * the list of its sections, and R.id.ctgry_view_container where a chosen section's fragment shows.
 * Extra "responseString" is the category as the category-info call returned it.
 */
public class ProductCategoryInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category_info);

        // One shared instance connects this activity, the section adapter and the section
        // fragments.
        final CategoryInformationUtils utils = CategoryInformationUtils.getInstance();
        utils.processCategoryViewScreenCards(this);

        // Stays null when the extra is missing. Every card value then becomes null, so no card
        // text appears here or in the fragments.
        JsonObject category = null;
        String responseString = getIntent().getStringExtra("responseString");
        if (responseString != null) {
            // The extra must hold a JSON object; malformed text or a JSON array throws here.
            category = JsonParser.parseString(responseString).getAsJsonObject();
            utils.setSelectedProductCategory(new Gson().fromJson(category, ProductCategory.class));
        }

        LinearLayout cards = findViewById(R.id.ll_ctgry_cards);
        if (utils.getCategoryPanelCardItemsList() != null) {
            for (CategoryPanelCardItem card : utils.getCategoryPanelCardItemsList()) {
                // Overwrites every card's value, including those left from an earlier category,
                // because the card list is shared.
                card.setValue(cardValue(category, card.getMapModelKey()));
                // The links card is left out of the panel, but its value stays on the card for the
                // links section to read.
                if (card.getValue() != null && !"links".equals(card.getMapModelKey())) {
                    TextView cardView = new TextView(this);
                    cardView.setText(card.getValue());
                    cards.addView(cardView);
                }
            }
        }

        ExpandableListView sections = findViewById(R.id.el_ctgry_sections);
        sections.setAdapter(new CtgrySectionExpandableListAdapter(this, utils.getCategorySectionsList()));
        sections.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CategorySection section = (CategorySection) parent.getExpandableListAdapter().getGroup(groupPosition);
                if (section != null) {
                    // The section code picks the screen to navigate to.
                    utils.navigateToScreen(section.getSectionCode(), ProductCategoryInfoActivity.this);
                }
                // Returning true consumes the click, so the group never expands or collapses.
                return true;
            }
        });
    }

    /**
     * The category's value under the key: a field of the category, else of its first
     * translation; list values one a line.
     */
    private static String cardValue(JsonObject category, String key) {
        // Either argument being null yields no value, so the card shows nothing.
        if (category == null || key == null) {
            return null;
        }
        // A member set to JSON null comes back as JsonNull, not null. Such a key does not fall
        // back to the translation and ends as null two steps below.
        JsonElement value = category.get(key);
        // Example: if the category has no "name" but intls[0] has "name":"Pumps", the result is
        // "Pumps". Only the first translation is ever consulted.
        if (value == null && category.has("intls") && category.getAsJsonArray("intls").size() > 0) {
            value = category.getAsJsonArray("intls").get(0).getAsJsonObject().get(key);
        }
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // Example: ["a","b"] gives "a\nb". Object elements use their JSON text.
        if (value.isJsonArray()) {
            StringBuilder lines = new StringBuilder();
            for (JsonElement element : value.getAsJsonArray()) {
                lines.append(lines.length() > 0 ? "\n" : "")
                        .append(element.isJsonPrimitive() ? element.getAsString() : element.toString());
            }
            return lines.toString();
        }
        // Number and boolean values come back as text, so 12 gives "12".
        return value.getAsString();
    }
}
