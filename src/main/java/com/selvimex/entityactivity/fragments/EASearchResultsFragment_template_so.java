/*
 * Lists a record's activities by posting the shared search criteria to the global search. If no
 * criteria are stored yet, it stores criteria for the record's entityId and entityType first. Each
 * result row is flattened into a JsonObject kept in activities, while the row's text goes into the
 * list adapter at the same index. A tap picks the JsonObject by that index and opens
 * EntityActivity with the screen that fits the activity's type.
 */
package com.selvimex.entityactivity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.globalsearch.GlobalSearchAsyncTaskManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.R;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.entityactivity.common.EntityActivitySearchFields;
import com.selvimex.entityactivity.common.EntityActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activities page of a dynamic record screen ("Activity" section): the activities of the record
 * (entityId and entityType arguments) that the search criteria of EntityActivityUtils find, one row
 * each with its type, who and when, and its latest comment. A tapped one opens on the EntityActivity
 * screen that fits its activityType: an e-mail its thread, knowledge its items, others their action.
 */
public class EASearchResultsFragment_template_so extends Fragment {

    /**
     * Kept index for index with the adapter rows, so a clicked position finds its activity.
     */
    private final List<JsonObject> activities = new ArrayList<JsonObject>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ea_search_results_template_so, container, false);
        TextView header = view.findViewById(R.id.tv_ea_search_title);
        // Missing arguments become an empty bundle, so the lookups below return null instead of
        // failing.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getString("entityCode") != null) {
            // e.g. entityType "Order" and entityCode "A-12" give "Order A-12"; without entityType
            // only the code shows.
            header.setText((args.getString("entityType") != null ? args.getString("entityType") + " " : "")
                    + args.getString("entityCode"));
        }
        final ListView list = view.findViewById(R.id.ea_results_list);
        final TextView empty = view.findViewById(R.id.ea_results_empty);
        final ArrayAdapter<String> rows = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open(activities.get(position));
            }
        });
        // Once stored, these criteria are reused by every later creation of this fragment,
        // whatever its arguments, until other code replaces them.
        if (EntityActivityUtils.getInstance().getSearchCriteria() == null) {
            SearchRequest search = new SearchRequest();
            search.setEntityName("EntityActivity");
            search.setAttributes(Arrays.asList(SearchRequestAttribute.of("master_EntityId", args.getString("entityId"), "EQUALS"),
                    SearchRequestAttribute.of("master_EntityType", args.getString("entityType"), "EQUALS")));
            EntityActivityUtils.getInstance().setSearchCriteria(search);
        }
        Bundle request = new Bundle();
        // The shared criteria, as JSON, are the request body.
        request.putString("postString", new Gson().toJson(EntityActivityUtils.getInstance().getSearchCriteria()));
        new GlobalSearchAsyncTaskManager(getActivity(), request, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                // Both lists are cleared together so their indexes stay aligned, even when the
                // reply is empty or null.
                activities.clear();
                rows.clear();
                if (result != null && result.getItems() != null) {
                    Gson gson = new Gson();
                    // Each row's attributes become name to value properties; when a name repeats,
                    // addProperty keeps the last value.
                    for (HomeList row : gson.fromJson(gson.toJson(result.getItems()), HomeList[].class)) {
                        JsonObject activity = new JsonObject();
                        for (Attributes attribute : row.getAttributes()) {
                            activity.addProperty(attribute.getName(), attribute.getValue());
                        }
                        EntityActivitySearchFields fields = gson.fromJson(activity, EntityActivitySearchFields.class);
                        activities.add(activity);
                        // e.g. "Call\nAnn · 2020-01-02" followed by a third line only when a
                        // latest comment exists; null fields print as "null".
                        rows.add(fields.getActivityTypeDesc() + "\n" + fields.getCreatedBy() + " · " + fields.getCreatedDateTime()
                                + (fields.getLatestComments() != null ? "\n" + fields.getLatestComments() : ""));
                    }
                }
                rows.notifyDataSetChanged();
                // The empty view shows whenever no activity was parsed, failed calls included.
                empty.setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }).execute();
        return view;
    }

    /** Opens the activity (its id as activityTypeId) on the screen of its type. */
    private void open(JsonObject activity) {
        // A missing activityType becomes empty, which opens the action screen.
        String type = activity.has("activityType") ? activity.get("activityType").getAsString() : "";
        Intent intent = new Intent(getActivity(), EntityActivity.class);
        // Every row must carry an "id" property; its string becomes activityTypeId.
        intent.putExtra("activityTypeId", activity.get("id").getAsString());
        intent.putExtra("SCREEN", type.equalsIgnoreCase("email") ? EntityActivity.SCREEN_EMAIL
                : type.equalsIgnoreCase("knowledge") ? EntityActivity.SCREEN_KNOWLEDGE : EntityActivity.SCREEN_ACTION);
        // EntityActivity passes its extras, including this one, on to the e-mail list.
        if (activity.has("subTypeName")) {
            intent.putExtra("ACTIVITY_SUB_TYPE", activity.get("subTypeName").getAsString());
        }
        startActivity(intent);
    }
}
