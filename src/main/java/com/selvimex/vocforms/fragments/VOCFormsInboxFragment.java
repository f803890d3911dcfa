/*
 * Inbox list for the "SB_VOC" smart block, built on MZInboxFragment. Once the view exists it takes
 * the activity, container ids and typeface from the VOCFormsSpecs singleton and hides the floating
 * action button. setEntityNames picks the inbox entity from the user's group in that activity.
 * getDetails opens an item through SBNavUtils using its master_Id and master_StatusCode
 * attributes. The search action opens the global search screen limited to SB_VOC, while per-item
 * options and creating new items do nothing.
 */
package com.selvimex.vocforms.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.common.SBNavUtils;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.syncengine.DataObject;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.vocforms.common.VOCFormsSpecs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class VOCFormsInboxFragment extends MZInboxFragment {
    /**
     * Null until onViewCreated runs. The methods that read group, tenant and client meta data need
     * it.
     */
    private AppCompatActivity _activityInsatnce;
    private int _containerId = 0;
    private int _mainContainerId = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _activityInsatnce = VOCFormsSpecs.getInstance().getActivityInstance();
        _containerId = VOCFormsSpecs.getInstance().getContainer_ID();
        _mainContainerId = VOCFormsSpecs.getInstance().getMainContainer_ID();
        typeFace = VOCFormsSpecs.getInstance().typeFace;
        fab.setVisibility(View.GONE);
    }

    @Override
    public void setEntityNames() {
        setHasOptionsMenu(true);
        // A group other than "dealer" or "company" leaves both entity names as they already were.
        if (CommonUtilities.getInstance().getGroupName(_activityInsatnce, "SB_VOC").equalsIgnoreCase("dealer")) {
            entityNameFromMeta = "VocFormUser";
            entityNameFromBundle = "VocFormUser";
        } else if (CommonUtilities.getInstance().getGroupName(_activityInsatnce, "SB_VOC").equalsIgnoreCase("company")) {
            entityNameFromMeta = "MyVOCFormWQ";
            entityNameFromBundle = "MyVOCFormWQ";
        }
    }

    /**
     * Reads the cached client meta for the current tenant and parses only its first record. It
     * returns the entity key of the first entry whose code matches "INBOX-PARTS_SPRT" ignoring
     * case, or null when there is no data or no match.
     */
    public String getEntityNameFromClientmeta() {
        String entityname = null;
        ArrayList<DataObject> clientMetaData = (ArrayList<DataObject>) SyncHandler.getInstance().getClientMetaInboxData(_activityInsatnce, Long.toString(CommonUtilities.getInstance().getTenantId(_activityInsatnce)));
        if (clientMetaData != null && clientMetaData.size() > 0) {
            MizeResponse clientMetaResponse = null;
            if (clientMetaData != null && clientMetaData.size() > 0 && clientMetaData.get(0) != null) {
                clientMetaResponse = new Gson().fromJson(clientMetaData.get(0).getData(), MizeResponse.class);
                if (clientMetaResponse != null) {
                    if (clientMetaResponse != null && clientMetaResponse.getItems() != null && clientMetaResponse.getItems().size() > 0) {
                        // Converts the response items into ClientMeta objects by serialising them
                        // back to JSON and parsing that as a ClientMeta array.
                        String jsonObjectFromString = new Gson().toJson(clientMetaResponse.getItems());
                        ClientMeta[] clientmetaArr = new Gson().fromJson(jsonObjectFromString, ClientMeta[].class);
                        Collection<ClientMeta> metaDataCollection = new LinkedList<>(Arrays.asList(clientmetaArr));

                        if (metaDataCollection.size() > 0) {
                            ClientMeta metaObject = null;
                            for (Iterator<ClientMeta> iterator = metaDataCollection.iterator(); iterator.hasNext(); ) {
                                metaObject = iterator.next();
                                if (metaObject != null && metaObject.getCode() != null && metaObject.getCode().equalsIgnoreCase("INBOX-PARTS_SPRT")) {
                                    entityname = metaObject.getEntityKey();
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        }
        return entityname;
    }

    @Override
    protected void showEntityOptions(final HomeList homeListObject, final int position) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        globalFilterIcon.setVisibility(View.GONE);
    }

    @Override
    public void getDetails(HomeList homeList) {
        // getVOCId returns "" when there is no HomeList, no attributes or no master_Id, so an
        // empty id is treated the same as a missing one.
        String vocId = getVOCId(homeList);
        if (vocId != null && !vocId.isEmpty()) {
            Attributes[] attrs = homeList.getAttributes();
            String attrName = "";
            String attrValue = "";
            String masterId = null;
            String masterStatusCode = null;
            // Attributes with a null value are skipped. When a name repeats, the later value wins,
            // and either id may stay null if its attribute is missing.
            for (int i = 0; i < attrs.length; i++) {
                attrName = attrs[i].getName();
                attrValue = attrs[i].getValue();
                if (attrValue != null) {
                    switch (attrName) {
                        case "master_Id":
                            masterId = attrValue;
                            break;
                        case "master_StatusCode":
                            masterStatusCode = attrValue;
                            break;

                    }
                }
            }
            SBNavUtils sbNavUtils = new SBNavUtils();
            // The fragment's own arguments are forwarded with the smart block code, item id and
            // status.
            sbNavUtils.openItemFromSB((AppCompatActivity) getActivity(), "SB_VOC", masterId, -1, masterStatusCode, getArguments());
        }
    }

    /**
     * Returns the value of the first attribute named master_Id, ignoring case. That value may be
     * null, and "" is returned when no such attribute exists.
     */
    private String getVOCId(HomeList homeListObject) {

        if (homeListObject != null) {
            Attributes[] attibutes = homeListObject.getAttributes();
            if (attibutes != null && attibutes.length > 0) {
                for (Attributes attribute : attibutes) {
                    if (attribute.getName().equalsIgnoreCase("master_Id")) {
                        return attribute.getValue();
                    }
                }
            }
        }
        return "";
    }

    @Override
    protected void launchNew() {

    }

    @Override
    protected void launchGlobalSearch() {
        Intent globalSearchResultsIntent = new Intent(getActivity(), GlobalSearchResultDisplayActivity.class);
        Bundle searchBundle = new Bundle();
        searchBundle.putString("selectedSmartBlock", "SB_VOC");
        searchBundle.putString("type_of_search", "global_search");
        globalSearchResultsIntent.putExtras(searchBundle);
        // The smart block is passed both as an intent extra and through the activity's static
        // field, each set before the screen starts.
        GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_VOC";
        startActivity(globalSearchResultsIntent);
    }
}
