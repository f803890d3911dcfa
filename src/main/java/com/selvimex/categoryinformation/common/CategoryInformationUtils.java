/*
 * Holds the category screen's state in one process-wide instance. This covers the selected product
 * category and the card items, grid items and sections read from the category_information.json
 * asset, along with the activity's drawer and menu icon. processCategoryViewScreenCards fills the
 * lists: it drops sections whose privilege check fails and gives each remaining section a page
 * label plus previous and next section codes. getCurrentCategorySection and navigateToScreen then
 * find sections by code and put the matching fragment into R.id.ctgry_view_container. The drawer
 * methods lock or unlock whatever drawer was last registered.
 */
package com.selvimex.categoryinformation.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.categoryinformation.R;
import com.selvimex.categoryinformation.fragment.CategoryDescriptionFragment;
import com.selvimex.categoryinformation.fragment.CategoryInformationFragment;
import com.selvimex.categoryinformation.fragment.CategoryLinksFragment;
import com.selvimex.categoryinformation.fragment.NewUpdatePublicationFragment;
import com.selvimex.domain.product.ProductCategory;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class CategoryInformationUtils {
    /**
     * Created eagerly when the class loads; the private constructor below keeps it the only
     * instance.
     */
    private static final CategoryInformationUtils ourInstance = new CategoryInformationUtils();
    /**
     * These are constant variables, which lets them serve as case labels in both switches. String
     * switches compare exactly, so the section codes in the asset must match them in case as well
     * as spelling.
     */
    final String sectionCode_CTGRY_INF="ctgry_info";
    final String sectionCode_DESC="desc";
    final String sectionCode_LINKS="links";
    final String sectionCodenNewUpdatePublicatons="updatePublications";

    ProductCategory selectedProductCategory;
    LinkedList<CategorySection> categorySectionsList;
    /**
     * Read by the section adapter when it builds a count request for Related_RecentKC, to find the
     * categoryCode value. It must therefore be loaded before those group rows are bound.
     */
    LinkedList<CategoryPanelCardItem>categoryPanelCardItemsList;

    LinkedList<CategoryPanelGridItem>categoryPanelGridItems;
    public static CategoryInformationUtils getInstance() {
        return ourInstance;
    }



/**
 * These are views from an activity, held by a singleton. They stay referenced until they are
 * replaced or the drawer is detached from its window.
 */
DrawerLayout drawerlayout = null;
TextView drawerOpen = null;
    private CategoryInformationUtils() {
    }

    public ProductCategory getSelectedProductCategory() {
        return selectedProductCategory;
    }

    public void setSelectedProductCategory(ProductCategory selectedProductCategory) {
        this.selectedProductCategory = selectedProductCategory;
    }


    public LinkedList<CategorySection> getCategorySectionsList() {
        return categorySectionsList;
    }

    public void setCategorySectionsList(LinkedList<CategorySection> categorySectionsList) {
        this.categorySectionsList = categorySectionsList;
    }


    public LinkedList<CategoryPanelCardItem> getCategoryPanelCardItemsList() {
        return categoryPanelCardItemsList;
    }

    public void setCategoryPanelCardItemsList(LinkedList<CategoryPanelCardItem> categoryPanelCardItemsList) {
        this.categoryPanelCardItemsList = categoryPanelCardItemsList;
    }

    public LinkedList<CategoryPanelGridItem> getCategoryPanelGridItems() {
        return categoryPanelGridItems;
    }

    public void setCategoryPanelGridItems(LinkedList<CategoryPanelGridItem> categoryPanelGridItems) {
        this.categoryPanelGridItems = categoryPanelGridItems;
    }

    public void processCategoryViewScreenCards(AppCompatActivity activity)
    {

        try {

            // Cleared first, so a missing asset or a parse failure leaves all three lists null
            // rather than holding values from an earlier load.
            setCategoryPanelCardItemsList(null);
            setCategoryPanelGridItems(null);
            setCategorySectionsList(null);

            final String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "category_information.json");
            Gson gson = new Gson();
            DisplayCategoryObject displayCategoryObject = gson.fromJson(json, DisplayCategoryObject.class);
            // A null object or a null part leaves the matching list null, as cleared above.
            if (displayCategoryObject != null) {
                if(displayCategoryObject.getCategoryPanelCardList()!=null)
                setCategoryPanelCardItemsList(displayCategoryObject.getCategoryPanelCardList());
                if(displayCategoryObject.getCategoryPanelGrid()!=null)
                setCategoryPanelGridItems(displayCategoryObject.getCategoryPanelGrid());
                LinkedList<CategorySection> categorySectionsList = displayCategoryObject.getCategorySectionsList();
                if(categorySectionsList!=null)
                {
                    if(categorySectionsList.size()>0)
                    {
                        try
                        {
                            // drop sections the user has no access to
                            Iterator<CategorySection> sectionIterator=categorySectionsList.iterator();
                            if(sectionIterator!=null) {
                                while(sectionIterator.hasNext()) {
                                    CategorySection section=sectionIterator.next();
                                // Sections with no code are kept without an access check; they
                                // skip the switch, which would throw on a null string.
                                if( section!=null && section.getSectionCode()!=null )
                                {
                                    switch (section.getSectionCode())
                                    {
                                        // Description needs KO_CD_RETRIEVE and links need
                                        // KO_WL_RETRIEVE; any other code is kept without a check.
                                        // Removal goes through the iterator so the list can shrink
                                        // while it is being walked.
                                        case sectionCode_DESC:{
                                            if(!AccessControlManager.getInstance().isAccessAllowed(activity,"KO_CD_RETRIEVE",
                                                  null,null))
                                            {
                                                sectionIterator.remove();
                                            }
                                        }
                                            break;

                                        case sectionCode_LINKS:
                                        {
                                            if(!AccessControlManager.getInstance().isAccessAllowed(activity,"KO_WL_RETRIEVE",
                                                    null,null))
                                            {
                                                sectionIterator.remove();
                                            }

                                        }
                                        break;
                                    }
                                }
                            }
                            }

                            // link each remaining section to its page number and neighbouring screens
                            ListIterator<CategorySection> headlineIterator = categorySectionsList.listIterator();
                            if (headlineIterator != null && categorySectionsList!=null && categorySectionsList.size() > 0) {
                                try {
                                    // total is taken after filtering, so labels count only the
                                    // sections that remain. For three sections they read 1 Of 3, 2
                                    // Of 3 and 3 Of 3.
                                    int total = categorySectionsList.size();
                                    int count = 1;
                                    while (headlineIterator.hasNext()) {
                                        CategorySection item = headlineIterator.next();
                                        if (item != null) {
                                            item.setPageNo(count + " Of " + total);
                                            if(count>1)
                                            {
                                                // Index count-2 is the previous section (0 for the
                                                // second section).
                                                if(count-2>=0)
                                                {
                                                    CategorySection itemPrev= categorySectionsList.get(count-2);
                                                    // If the earlier section is null or has no code,
                                                    // prevScreen keeps whatever value the parsed section
                                                    // already had.
                                                    if(itemPrev!=null && itemPrev.getSectionCode()!=null) {
                                                        item.setPrevScreen(itemPrev.getSectionCode());
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                item.setPrevScreen(null);
                                            }

                                            if(count<total)
                                            {
                                                // The current item sits at index count-1, so index
                                                // count is the one after it. With sections A, B and
                                                // C, B (count 2) gets prev A and next C, while C
                                                // (count 3 = total) gets next null.
                                                CategorySection itemNext=   categorySectionsList.get(count);
                                                if(itemNext!=null&& itemNext.getSectionCode()!=null ) {
                                                    item.setNextScreen(itemNext.getSectionCode());
                                                }
                                                else
                                                {
                                                    item.setNextScreen(null);
                                                }
                                            }
                                            else
                                                item.setNextScreen(null);
                                        }
                                        // count also advances past null entries, which keeps it
                                        // equal to position plus one so the get calls above stay
                                        // aligned.
                                        count++;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    // The same list object, now filtered and linked, is stored even if the access
                    // check removed every section.
                    setCategorySectionsList(categorySectionsList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


public CategorySection getCurrentCategorySection(String sectionCode)
{
    CategorySection categorySection=null;
    try {
        if (categorySectionsList != null ) {
            if (categorySectionsList.size() > 0) {
                for (CategorySection section : categorySectionsList) {
                    // The stored code is trimmed and compared case-insensitively against the
                    // argument as given, and the first match is returned. The result is null if
                    // nothing matches, the argument is null or the list is not loaded.
                    if (sectionCode != null && section != null && section.getSectionCode() != null && section.getSectionCode().trim().equalsIgnoreCase(sectionCode)) {
                        categorySection = section;
                        break;

                    }
                }
            }
        }
    }
catch (Exception e)
{
    e.printStackTrace();
}
    return categorySection;
}

    public void navigateToScreen(String screenCode,AppCompatActivity screenViewActivity)
    {
        // Unlike getCurrentCategorySection, matching here is exact and case-sensitive; a null or
        // unknown code does nothing.
        if(screenCode!=null)
        {
            Bundle bundle=new Bundle();
            // Every target fragment receives the requested code and the caller marker
            // CategoryInformation.
            bundle.putString("screenCode",screenCode);
            bundle.putString("isFrom","CategoryInformation");
            switch (screenCode)
            {
                case sectionCode_CTGRY_INF:
                {
                    // Each case builds a new fragment instance and a fresh transaction from the
                    // given activity's fragment manager, all aimed at the same container.
                    NavigationHandler.getInstance().navigateToFragment(R.id.ctgry_view_container,
                       screenViewActivity.getSupportFragmentManager() , screenViewActivity.getSupportFragmentManager().beginTransaction(), new CategoryInformationFragment(), bundle);
                }
                break;

                case sectionCode_DESC:
                {
                    NavigationHandler.getInstance().navigateToFragment(R.id.ctgry_view_container,
                            screenViewActivity.getSupportFragmentManager() , screenViewActivity.getSupportFragmentManager().beginTransaction(), new CategoryDescriptionFragment(), bundle);
                }
                break;

                case sectionCode_LINKS:
                {

                    NavigationHandler.getInstance().navigateToFragment(R.id.ctgry_view_container,
                            screenViewActivity.getSupportFragmentManager() , screenViewActivity.getSupportFragmentManager().beginTransaction(), new CategoryLinksFragment(), bundle);
                }
                break;

                case sectionCodenNewUpdatePublicatons:
                {

                    NavigationHandler.getInstance().navigateToFragment(R.id.ctgry_view_container,
                            screenViewActivity.getSupportFragmentManager() , screenViewActivity.getSupportFragmentManager().beginTransaction(), new NewUpdatePublicationFragment(), bundle);
                }
                break;


            }

        }
    }
    public void setInitializedLeftNavValuesGlobally(DrawerLayout drawer,TextView tvIcHamburger)
    {
        // Stored so that later disable and enable calls from any screen can reach the drawer and
        // icon. A null drawer still stores the icon but attaches no clearing listener.
        this.drawerlayout= drawer;
        this.drawerOpen= tvIcHamburger;
        if(drawer!=null)
        {
            drawer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The listener removes itself, so it acts only once for this drawer.
                    v.removeOnAttachStateChangeListener(this);
                    // Clears the fields only if this drawer is still the stored one. A drawer
                    // registered later therefore survives the detach of an older one.
                    if(drawerlayout==v)
                    {
                        drawerlayout=null;
                        drawerOpen=null;
                    }
                }
            });
        }
    }

    public void disableLeftNavDrawer()
    {
        // Locks the drawer closed and hides its icon. Each step is skipped when nothing is
        // registered, so calling this before setInitializedLeftNavValuesGlobally has no effect.
        if(drawerlayout!=null)
            drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if(drawerOpen!=null)
            drawerOpen.setVisibility(View.GONE);
    }
    public void enableLeftNavDrawer()
    {
        // Reverses disableLeftNavDrawer: the drawer unlocks and the icon shows again, with the
        // same null skips.
        if(drawerlayout!=null)
            drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if(drawerOpen!=null)
        drawerOpen.setVisibility(View.VISIBLE);
    }
}
