/*
 * A fragment that shows the knowledge items of one entity activity as a vertical list. When its
 * view is created it finds the RecyclerView, asks EntityActivityHandler for the details of the
 * activity type id passed in its arguments, and sets the title and back button of the host
 * EntityActivity. The asynchronous result is turned into EntityActivity domain objects with Gson.
 * The knowledges list of the first object feeds EntityActivityKnowledgeItemsAdapter, and a null
 * response shows a dialog whose button goes back.
 */
package com.selvimex.entityactivity.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.entityactivity.adapter.EntityActivityKnowledgeItemsAdapter;

public class EntityActivityKnowledge extends Fragment {

    private Typeface mTypeface;
    private static final String TAG = "CC# " + EntityActivityKnowledge.class.getName();
    RecyclerView rec_ko;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.entity_activity_knowledge, container, false);
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");
        initViews(view);
        // The arguments must carry "activityTypeId". A missing or empty id shows a toast in
        // retrieveKnowledgeItems instead of sending a request.
        retrieveKnowledgeItems(getArguments().getString("activityTypeId"));
        // The resource string for STRING_KNOWLEDGE is passed to LocalizationHelper as both of its
        // arguments.
        EntityActivity.getInstance().text_actionbar_title.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.STRING_KNOWLEDGE),getActivity().getResources().getString(R.string.STRING_KNOWLEDGE)));
        // This replaces the host's back-arrow handler, so it relies on
        // EntityActivity.getInstance() returning the activity that is currently showing this
        // fragment.
        EntityActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityActivity.getInstance().onBackPressed();
            }
        });
        return view;
    }

    private void initViews(View view){
        rec_ko = view.findViewById(R.id.rec_ko);
    }

    private void retrieveKnowledgeItems(String activityTypeId) {
        // Only OnTaskCompleted does any work, because the started and progress callbacks are
        // empty.
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse taskResult) {
                Gson gson = new Gson();
                if (taskResult != null && taskResult.getItems() != null) {
                    // The items are written back to JSON and parsed as an EntityActivity array, so
                    // their fields are mapped by name onto the domain class whatever type getItems
                    // returns.
                    String json = gson.toJson(taskResult.getItems());
                    try {
                        com.selvimex.domain.common.EntityActivity[] entityActivity_ob = gson.fromJson(json, com.selvimex.domain.common.EntityActivity[].class);
                        // Only the first element is read. An empty array throws inside the try, is
                        // caught below, and leaves the list with no adapter.
                        com.selvimex.domain.common.EntityActivity entityActivity = entityActivity_ob[0];
                        if(entityActivity!= null) {
                            if(entityActivity.getKnowledges()!=null && entityActivity.getKnowledges().size()>0) {
                                // The adapter is installed only when the list is non-empty and its
                                // first entry is non-null. After that the whole list, later
                                // entries included, goes to the adapter.
                                com.selvimex.domain.common.EntityActivityKnowledge entityActivityObj1 = entityActivity.getKnowledges().get(0);
                                if(entityActivityObj1!=null){
                                    EntityActivityKnowledgeItemsAdapter entityActivityKnowledgeItemsAdapter = new EntityActivityKnowledgeItemsAdapter(getActivity(), entityActivity.getKnowledges());
                                    rec_ko.setAdapter(entityActivityKnowledgeItemsAdapter);
                                    rec_ko.setLayoutManager(new LinearLayoutManager(getActivity()));

                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A parse failure is only printed, so the screen stays empty and no dialog
                        // is shown.
                        ex.printStackTrace();
                    }
                } else {
                    // The dialog appears only when the response or its items are null. Its button
                    // runs the host's back press.
                    CommonUtilities.getInstance().showDialog(getActivity(), null, "info", "cannot connect to server", "ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EntityActivity.getInstance().onBackPressed();
                        }
                    });
                }
            }
        };

        if (activityTypeId != null && !activityTypeId.isEmpty()) {
            EntityActivityHandler.getInstance().retrieveDetailsFromId((AppCompatActivity)getActivity(), activityTypeId, asyncTaskListener, false);
        } else {
            Toast.makeText(getActivity(), "Invalid Action.", Toast.LENGTH_SHORT).show();
        }
    }
}
