package com.selvimex.service.serviceorder.common;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.SBNavUtils;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * The inbox of a service smart block (argument "sb_name"): a tapped record (an inbox row, or a
 * record found by the block's search) opens through SBNavUtils; the add button opens a new record
 * of the block.
 */
public class ServiceInboxFragment extends MZInboxFragment {

    @Override
    public void getDetails(HomeList homeList) {
        String masterId = null;
        String masterStatusCode = null;
        if (homeList != null && homeList.getAttributes() != null) {
            for (Attributes attribute : homeList.getAttributes()) {
                if ("master_Id".equals(attribute.getName()) || "id".equals(attribute.getName())) {
                    masterId = attribute.getValue();
                } else if ("master_StatusCode".equals(attribute.getName()) || "entityStatus".equals(attribute.getName())
                        || "status".equals(attribute.getName())) {
                    masterStatusCode = attribute.getValue();
                }
            }
        }
        new SBNavUtils().openItemFromSB((AppCompatActivity) getActivity(), getArguments().getString("sb_name"), masterId, -1,
                masterStatusCode, getArguments());
    }

    /** The add button: the new record of the inbox's block, as the overview's New tile opens it. */
    @Override
    protected void launchNew() {
        String sbName = getArguments().getString("sb_name");
        ServiceOrderSpecs.launchNewOf((AppCompatActivity) getActivity(), "SB_SERVICE_QUOTE".equals(sbName) ? "SERVICE_QUOTE" : sbName);
    }

    /** The block's search screen. */
    @Override
    protected void launchGlobalSearch() {
        Intent search = new Intent(getActivity(), GlobalSearchResultDisplayActivity.class);
        search.putExtra("selectedSmartBlock", getArguments().getString("sb_name"));
        search.putExtra("type_of_search", "global_search");
        GlobalSearchResultDisplayActivity.smartBlockToSearch = getArguments().getString("sb_name");
        startActivity(search);
    }
}
