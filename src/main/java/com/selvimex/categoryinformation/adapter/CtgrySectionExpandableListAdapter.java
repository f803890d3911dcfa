/*
 * Backs an expandable list of category sections, where each top-level CategorySection is a group
 * and its child sections are the rows under it, with names shown through LocalizationHelper by
 * locale code. Binding a group view also starts a result count for that group's entity. getCounts
 * reads the stored result attributes for the entity from the offline database and keeps them in
 * resultAttr. getResultCount then builds a JSON search request from them and posts it through
 * ResultCountAsyncTaskPost, which receives the row's progress bar and count text view. The section
 * list is held by reference, so what is shown follows changes the caller makes to that list.
 */
package com.selvimex.categoryinformation.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.categoryinformation.R;
import com.selvimex.categoryinformation.common.CategoryInformationUtils;
import com.selvimex.categoryinformation.common.CategoryPanelCardItem;
import com.selvimex.categoryinformation.common.CategorySection;
import com.selvimex.common.ResultCountAsyncTaskPost;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.web.MizeAsyncTask;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtgrySectionExpandableListAdapter extends BaseExpandableListAdapter {
    private AppCompatActivity _context;
    /**
     * Shared with the caller, not copied. Every getter below re-checks it for null and bounds
     * because it may be null or shorter than the position asked for.
     */
    LinkedList<CategorySection>categorySectionsList;
    /**
     * Loaded once per adapter from the app's assets and applied to the chevron and add icons of
     * every group row.
     */
    Typeface typeFace;
    /**
     * Holds the result attributes from the last getCounts that found any. getResultCount reads
     * this field rather than a parameter, so it must be set just before that call.
     */
    ResultAttribute[] resultAttr;



    public CtgrySectionExpandableListAdapter(AppCompatActivity context, LinkedList<CategorySection> sectionsList) {
        this._context = context;
        this.categorySectionsList = sectionsList;
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf");

    }

    @Override
    public long getGroupId(int i) {
        // Positions double as ids; because hasStableIds returns false, the list does not rely on
        // them surviving data changes.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Only the child position is returned, so child ids repeat across groups.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public CategorySection getChild(int i, int i1) {
        // Returns null when the list, the group or its child list is missing or empty. i1 is
        // passed straight to get, so callers must keep it below getChildrenCount for that group.
        if(categorySectionsList!=null && categorySectionsList.size()>0 && i<categorySectionsList.size() && categorySectionsList.get(i)!=null
                && categorySectionsList.get(i).getChildSections()!=null && categorySectionsList.get(i).getChildSections().size()>0
                && categorySectionsList.get(i).getChildSections().get(i1)!=null) {
            return categorySectionsList.get(i).getChildSections().get(i1);
        }
        return null;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        final CategorySection section= getChild(i, i1);

        // With a null section the recycled view is returned unchanged, which is null if none was
        // offered.
        if(section!=null) {
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.ctgry_info_section_list_child_item, null);
            }

            if (section != null) {
                TextView item = (TextView) view.findViewById(R.id.ctgry_inf_child_item_title);
                item.setText(LocalizationHelper.getInstance()
                        .getLocaleString(section.getLocaleCode(), section.getName()));
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public int getChildrenCount(int i) {
        // Returns 0 for a missing list, an out-of-range group or a group with no child list, so
        // such groups expand to nothing.
        if(categorySectionsList!=null && categorySectionsList.size()>0  && i<categorySectionsList.size() && categorySectionsList.get(i)!=null
                && categorySectionsList.get(i).getChildSections()!=null) {
            return categorySectionsList.get(i).getChildSections().size();
        }
        return 0;
    }

    @Override
    public CategorySection getGroup(int i) {
        // Returns null when the position is past the end or the slot holds null; getGroupView then
        // leaves the row's texts unbound.
        if(categorySectionsList!=null && categorySectionsList.size()>0 && i<categorySectionsList.size()
                && categorySectionsList.get(i)!=null)
            return categorySectionsList.get(i);
        return null;
    }

    @Override
    public int getGroupCount() {
        if(categorySectionsList!=null)
            return categorySectionsList.size();
        return 0;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        final CategorySection sectionGroup= getGroup(i);
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching, so the layout's own params are
            // resolved and the list attaches the view itself.
            view = inflater.inflate(R.layout.ctgry_info_section_list_group, viewGroup, false);
        }

        if(sectionGroup!=null)
        {
            TextView headerText= (TextView) view.findViewById(R.id.tv_header);
            TextView tv_ctgry_newup=(TextView) view.findViewById(R.id.tv_ctgry_grp_item_circular_add);
            headerText.setTypeface(null, Typeface.BOLD);
            headerText.setText(LocalizationHelper.getInstance()
                    .getLocaleString(sectionGroup.getLocaleCode(), sectionGroup.getName()));


            final TextView chevron= view.findViewById(R.id.tv_ctgry_grp_item_next);
            chevron.setTypeface(typeFace);
            tv_ctgry_newup.setTypeface(typeFace);
            final FrameLayout lly_ctgry_grp_count= view.findViewById(R.id.ctgry_grp_count);
            final LinearLayout lly_ctgry_grp_item_add= view.findViewById(R.id.ll_ctgry_grp_item_add);
            final TextView tv_ctgry_grp_item_count= view.findViewById(R.id.tv_ctgry_grp_item_count);
            final ProgressBar pg_ctgry_grp_item_progress= view.findViewById(R.id.tv_ctgry_grp_item_progress);
            // Runs on every bind, including rebinding a recycled row while scrolling, so each bind
            // can start a new database read and network count request for this entity.
            getCounts(categorySectionsList.get(i).getEntityName(),pg_ctgry_grp_item_progress, tv_ctgry_grp_item_count);



            // Only the Related_RecentKC group shows its count frame, though every group still goes
            // through getCounts. The add layout below is hidden for every group.
            if(categorySectionsList.get(i).getEntityName().equalsIgnoreCase("Related_RecentKC"))
            {
                lly_ctgry_grp_count.setVisibility(View.VISIBLE);
            }
            else
            {
                lly_ctgry_grp_count.setVisibility(View.GONE);
            }

            lly_ctgry_grp_item_add.setVisibility(View.GONE);

        }

        return view;
    }


    private void getCounts(String entityName, ProgressBar pg_ctgry_grp_item_progress, TextView tv_ctgry_grp_item_count)
    {


        try {
            // The stored entity is read as a JSON array of ResultAttribute. Gson returns null for
            // null or empty input, so no request is made when nothing is stored.
            String entity=new OfflineDataHelper().getEntityFromDB(_context,entityName);
            Type listType = new TypeToken<ResultAttribute[]>() {}.getType();
            ResultAttribute[] resultArr = new Gson().fromJson(entity, listType);
            if(resultArr!=null && resultArr.length>0) {
                this.resultAttr = resultArr;
                getResultCount(entityName,pg_ctgry_grp_item_progress, tv_ctgry_grp_item_count);
            }
        } catch (Exception e) {
            // Any read or parse failure is only logged, leaving the progress bar and count view as
            // inflated.
            e.printStackTrace();
        }

    }

    private void getResultCount(String entityName,ProgressBar pg_ctgry_grp_item_progress, TextView tv_ctgry_grp_item_count) {
        Bundle bundle = new Bundle();
        String requestJsonString = null;

        try {

            JSONObject requestJsonObj = new JSONObject();
            JSONArray filtersJsonArray = new JSONArray();
            JSONObject filterJsonObj = new JSONObject();


            // Only Related_RecentKC gets a filter; for any other entity the attributes array is
            // sent empty.
            if (entityName != null && entityName.equalsIgnoreCase("Related_RecentKC"))
             {

                    filterJsonObj.put("name",
                            "categoryCodes");
                if(CategoryInformationUtils.getInstance().getCategoryPanelCardItemsList()!=null)
                {
                    // Each card item whose trimmed map key equals categoryCode, ignoring case,
                    // overwrites value, so the last match wins. With no match the filter goes out
                    // without a value key.
                    for (CategoryPanelCardItem labelValue : CategoryInformationUtils.getInstance().getCategoryPanelCardItemsList())
                    {
                        if (labelValue != null && labelValue.getMapModelKey() != null && !labelValue.getMapModelKey().trim().isEmpty()) {
                            if (labelValue.getMapModelKey().trim().equalsIgnoreCase("categoryCode")) {
                                filterJsonObj.put("value", labelValue.getValue());
                            }
                        }
                    }

                }
                filterJsonObj.put("condition",
                            "EQ");

                    filtersJsonArray.put(filterJsonObj);
                }

            JSONObject tempReulstJsonObj=new JSONObject();
            JSONArray resultDefnJsonArray = new JSONArray();
            if (resultAttr != null) {
                // Each stored attribute is copied field by field into resultDefn.attributes,
                // keeping the stored order.
                for (int i = 0; i < resultAttr.length; i++) {
                    tempReulstJsonObj = new JSONObject();
                    tempReulstJsonObj.put("name",
                            resultAttr[i].getName());
                    tempReulstJsonObj.put("type",
                            resultAttr[i].getType());
                    tempReulstJsonObj.put("label",
                            resultAttr[i].getLabel());
                    tempReulstJsonObj.put("hidden",
                            resultAttr[i].getHidden());
                    tempReulstJsonObj.put("alignment",
                            resultAttr[i].getAlignment());
                    tempReulstJsonObj.put("labelCode",
                            resultAttr[i].getLabelCode());

                    tempReulstJsonObj.put("displayType", resultAttr[i].getDisplayType());

                    resultDefnJsonArray.put(tempReulstJsonObj);
                }
            }
            JSONObject resultDefn = new JSONObject();
            resultDefn.put("attributes", resultDefnJsonArray);

            requestJsonObj.put("entityName",
                    entityName);
            // Page index and size go into the JSON as the strings 0 and 0, but into the bundle as
            // ints.
            requestJsonObj.put("pageIndex", "0");
            requestJsonObj.put("pageSize", "0");
            requestJsonObj.put("attributes", filtersJsonArray);
            requestJsonObj.put("resultDefn", resultDefn);
            requestJsonObj.put(
                    "tenantCode",
                    CommonUtilities.getInstance().getTenantCode(_context));
            requestJsonString = requestJsonObj.toString();

            bundle.putInt("pageIndex", 0);
            bundle.putInt("pageSize", 0);

        } catch (Exception e) {
            // If building throws, requestJsonString stays null and the bundle may lack its page
            // values; the task below is still started with them.
            e.printStackTrace();
        }

        // When no connection is reported, nothing is posted and the progress bar and count keep
        // the state the layout gave them.
        if (ConnectionManager.getInstance().isInternetAvailable(_context)) {
            // Started on MizeAsyncTask.THREAD_POOL; the task gets this row's progress bar and
            // count view to update when the result arrives.
            new ResultCountAsyncTaskPost(_context, requestJsonString, pg_ctgry_grp_item_progress, tv_ctgry_grp_item_count, bundle)
                    .executeOnExecutor(
                            MizeAsyncTask.THREAD_POOL);
        }
    }

}
