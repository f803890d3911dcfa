/*
 * Builds the VOC forms overview screen on top of SBOverviewFragment, setting the "SB_VOC" block
 * and "Knowledge" entity before the base view is created. Each time the view is created it sends
 * an asynchronous FormType cross-reference request, and any list that comes back is stored in
 * CommonUtilities. Result attributes for the entity are read from the local database when already
 * saved; otherwise they are fetched through Attributes, whose listener parses the reply and writes
 * the attributes to the database. Action bar titles either open the feedback inbox fragment or
 * start global search.
 */
package com.selvimex.vocforms.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.SBOverviewFragment;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.domain.xref.EntityXRef;
import com.selvimex.domain.xref.EntityXRefCriteria;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.globalsearch.db.MyDataBaseHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.vocforms.common.VOCFormsSpecs;

import java.util.ArrayList;
import java.util.List;

public class VOCFormsOverViewFragment extends SBOverviewFragment {

    /**
     * Created in onCreateView; the attributes listener and getSearchEntityData both use it, so
     * they rely on the view having been created first.
     */
    private MyDataBaseHelper mydbhelper;
    /**
     * Filled either from the database or from a server reply; set to null when the reply status is
     * not SUCCESS.
     */
    private ResultAttribute[] resultAttr;
    /**
     * Key shared by the database cache lookups and the attributes request bundle.
     */
    private String entityName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getArguments();
        // Assigned before super.onCreateView so the inherited field already holds the block ID
        // while the base view is built.
        selectedSB = "SB_VOC";
        entityName = "Knowledge";
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mydbhelper = new MyDataBaseHelper(getActivity());
        // The result arrives later through the listener; this call only starts the request.
        getVOCFormTypeXREFDetails();
        return view;
    }

    /**
     * Serializes an EntityXRef of type FormType, filtered by getFormTypeXRefCriteriaList, to JSON
     * and passes it with the service path to EntityXrefAsynchTask.
     */
    private void getVOCFormTypeXREFDetails() {

        EntityXrefListener entityXrefListener = new EntityXrefListener() {
            @Override
            public void onEntityXrefCompleted(List<EntityXRefResult> list) {
                // A null list leaves whatever CommonUtilities already holds unchanged.
                if (list != null) {
                    CommonUtilities.getInstance().setFormTypeXRefResultsList(list);
                }
            }

            // Replies delivered as a MizeResponse are ignored here.
            @Override
            public void onEntityXrefCompleted(MizeResponse mizeResponse) {

            }
        };
        EntityXRef entityXref = new EntityXRef();
        entityXref.setAllCatalog(false);
        entityXref.setType("FormType");
        entityXref.setCriteriaList(getFormTypeXRefCriteriaList());
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("entityXRef", gson.toJson(entityXref));
        bundle.putString("service_url", "/entityXRef/retrievexref");
        EntityXrefAsynchTask task = new EntityXrefAsynchTask(entityXrefListener);
        task.processEntityXrefRequest(getActivity(), bundle);
    }

    /**
     * Returns a new two-entry list each call: FormCategory=Feedback, then IsStatus=Y.
     */
    public List<EntityXRefCriteria> getFormTypeXRefCriteriaList() {
        List<EntityXRefCriteria> criteriaList = new ArrayList<>();
        EntityXRefCriteria criteria = new EntityXRefCriteria();
        criteria.setType("FormCategory");
        criteria.setValue("Feedback");
        criteriaList.add(criteria);
        // A fresh object is needed; reusing the first one would put the same instance in the list
        // twice, both reading IsStatus=Y.
        criteria = new EntityXRefCriteria();
        criteria.setType("IsStatus");
        criteria.setValue("Y");
        criteriaList.add(criteria);
        return criteriaList;
    }

    /**
     * Receives the reply to the request started in getSearchEntityData and saves the resulting
     * attributes under entityName.
     */
    AttributesListener attributesListener = new AttributesListener() {
        @Override
        public void onAttributesTaskStarted() {
        }

        @Override
        public void onAttributesTaskCompleted(MizeResponse mizeResponse) {
            // A null response or null items leaves resultAttr as it was.
            if (mizeResponse != null && mizeResponse.getItems() != null) {
                Gson gson = new Gson();
                // The items are turned back into JSON so Gson can read them as a
                // SavedSearchDetailItem array; only the first element is used.
                String jsonString = gson.toJson(mizeResponse.getItems());
                if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                    SavedSearchDetailItem[] savedSearchDetailItems = new Gson().fromJson(jsonString, SavedSearchDetailItem[].class);
                    SearchEntityDefn searchEntityDefns = savedSearchDetailItems[0].getSearchEntityDefn();
                    // Sources are tried in this order: the definition's attribute array, else its
                    // resultDefn JSON string; with no definition, the item's own attributes if
                    // non-empty, else the item's resultDefn.
                    if (searchEntityDefns != null) {
                        if (searchEntityDefns.getResultAttributes() == null) {
                            ResultDefinition resultDefinition = gson.fromJson(searchEntityDefns.getResultDefn(), ResultDefinition.class);
                            if (resultDefinition != null) {
                                resultAttr = resultDefinition.getAttributes();
                                if (resultAttr != null)
                                    mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                            }
                        } else {
                            resultAttr = searchEntityDefns.getResultAttributes();
                            if (resultAttr != null)
                                mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                        }
                    } else {
                        // An empty attribute array falls through to the resultDefn branch, the
                        // same as a null one.
                        if (savedSearchDetailItems[0].getResultAttributes() != null && savedSearchDetailItems[0].getResultAttributes().length > 0) {
                            resultAttr = savedSearchDetailItems[0].getResultAttributes();
                            if (resultAttr != null)
                                mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                        } else if (savedSearchDetailItems[0].getResultDefn() != null) {
                            ResultDefinition resultDefinition = gson.fromJson(savedSearchDetailItems[0].getResultDefn(), ResultDefinition.class);
                            if (resultDefinition != null) {
                                resultAttr = resultDefinition.getAttributes();
                                if (resultAttr != null)
                                    mydbhelper.saveEntityDefAttributes(entityName, resultAttr, null);
                            }
                        }
                    }

                } else {
                    // Nothing is written to the database in this case.
                    resultAttr = null;
                }
            }
        }
    };

    /**
     * With no saved attributes and no internet connection nothing is fetched and resultAttr keeps
     * its value; any exception is printed and swallowed.
     */
    private void getSearchEntityData() {
        try {
            if (mydbhelper.isEntityDefAttributesSaved(entityName)) {
                resultAttr = mydbhelper.getResultDefAttributes(entityName);
            } else {
                boolean isAvailable = ConnectionManager.getInstance().isInternetAvailable(getActivity());
                if (isAvailable) {
                    // The fetch is asynchronous, so resultAttr is only set once attributesListener
                    // runs.
                    Attributes attr = new Attributes(attributesListener);
                    Bundle bundle = new Bundle();
                    bundle.putString("entityName", entityName);
                    attr.getAttributes(getActivity(), bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActionItemClicked(String section, String actionBarTitle) {
        // Titles are compared ignoring case; any other title does nothing.
        if (actionBarTitle.equalsIgnoreCase("My Feedback")) {
            Bundle bundle = new Bundle();
            // The inbox fragment receives its entity, elastic inbox URL and block name through
            // this bundle.
            bundle.putString("entityName", "MyVOCFormWQ");
            bundle.putString("URL", VOCFormsSpecs.getInstance().elasticInboxURL);
            bundle.putString("sb_name", "SB_VOC");
            VOCFormsInboxFragment fragment = new VOCFormsInboxFragment();
            // The container ID and fragment manager come from the activity stored in VOCFormsSpecs
            // rather than from this fragment.
            NavigationHandler.getInstance().navigateToFragment(VOCFormsSpecs.getInstance().getContainer_ID(), VOCFormsSpecs.getInstance().getActivityInstance().getSupportFragmentManager(),
                    VOCFormsSpecs.getInstance().getActivityInstance().getSupportFragmentManager().beginTransaction(), fragment, bundle);
        } else if (actionBarTitle.equalsIgnoreCase("SEARCH")) {
            launchGlobalSearch();
        }
    }

    protected void launchGlobalSearch() {
        // Global search opens only when the ENABLE_GLOBAL_SEARCH_IN_SB feature is included for
        // this user.
        if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent searchIntent = new Intent(getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("selectedSmartBlock", "SB_VOC");
            bundle.putString("type_of_search", "global_search");
            searchIntent.putExtras(bundle);
            // The block is set both in the extras and in the static field before the activity
            // starts.
            GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_VOC";
            startActivity(searchIntent);
        }
    }
}
