/*
 * Shows the details of one recorded action. onCreateView binds the views, fills the captions with
 * localized text, reads the id from the "activityTypeId" argument and starts a fetch through
 * EntityActivityHandler. When the fetch reports back, the listener converts the response items
 * into typed activity records and copies the first record's action fields and first reason into
 * the value fields. The fragment also sets the host screen's title and back arrow through the
 * EntityActivity singleton. The views must be bound before the fetch starts, because the callback
 * writes to them.
 */
package com.selvimex.entityactivity.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityAction;
import com.selvimex.domain.common.Reason;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.activity.EntityActivity;

public class EntityActivityActionFragment extends Fragment {

    private Typeface typeface;
    private LinearLayout actionLayout, actionsrcLayout, actiondtLayout,actionusrLayout,prvstsLayout,newstsLayout,reasonLayout;
    /**
     * Caption views, filled once by displayLocaleLabels.
     */
    private TextView actionTxt,actionsrcTxt,actiondtTxt,actionusrTxt,prvstsTxt,newstsTxt,reasonTxt;
    /**
     * Value fields, written only by the fetch callback and only when the first record has the
     * needed data. Otherwise they keep their inflated contents.
     */
    private EditText actionValue,actionsrcValue,actiondtValue,actionusrValue,prvstsValue,newstsValue,reasonValue;
    /**
     * Stays null when the fragment has no arguments or no "activityTypeId" string. In that case
     * retrieveActionDetails shows "Invalid Action." instead of fetching.
     */
    private String entityId;


    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * remain. Data arrives through the arguments bundle instead.
     */
    public EntityActivityActionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.entity_activity_action_frag, container,
                false);

        // The fragment must be attached here, because calling getAssets on a null getActivity()
        // would throw, as would the resource lookups that follow.
        typeface = (Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf"));
        // initViews has to run first, because displayLocaleLabels and the fetch callback both
        // write to the views it binds.
        initViews(view);
        displayLocaleLabels();

        if(getArguments() != null) {

            if (getArguments().getString("activityTypeId") != null) {
                entityId = getArguments().getString("activityTypeId");

            }
        }

        // The fetch starts before the title and back arrow are set below, and its callback may run
        // later, after this method has returned the view.
        retrieveActionDetails(entityId);

        EntityActivity.getInstance().text_actionbar_title.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_action), getActivity().getResources().getString(R.string.label_action)));
        // Each time this view is created, the shared back arrow's listener is replaced, so
        // pressing it calls the host's onBackPressed.
        EntityActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityActivity.getInstance().onBackPressed();
            }
        });


        return view;
    }
    private void displayLocaleLabels(){

        // Each caption passes a locale_label_ resource and a matching label_ resource to
        // getLocaleString.
        actionTxt.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_action), getActivity().getResources().getString(R.string.label_action)));
        actionsrcTxt.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_source), getActivity().getResources().getString(R.string.label_source)));
        actiondtTxt.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_action_date), getActivity().getResources().getString(R.string.label_action_date)));
        actionusrTxt.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_user), getActivity().getResources().getString(R.string.label_user)));
        prvstsTxt.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_previous_status), getActivity().getResources().getString(R.string.label_previous_status)));
        newstsTxt.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_new_status), getActivity().getResources().getString(R.string.label_new_status)));
        reasonTxt.setText(LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_label_reason), getActivity().getResources().getString(R.string.label_reason)));

    }

    private void initViews(View view) {
        actionLayout   = view.findViewById(R.id.actionLayout);
        actionsrcLayout = view.findViewById(R.id.actionsrcLayout);
        actiondtLayout   = view.findViewById(R.id.actiondtLayout);
        actionusrLayout   = view.findViewById(R.id.actionusrLayout);
        prvstsLayout   = view.findViewById(R.id.prvstsLayout);
        newstsLayout   = view.findViewById(R.id.newstsLayout);
        reasonLayout   = view.findViewById(R.id.reasonLayout);

        actionTxt = (TextView) view.findViewById(R.id.actionTxt);
        actionsrcTxt   = (TextView) view.findViewById(R.id.actionsrcTxt);
        actiondtTxt   = (TextView) view.findViewById(R.id.actiondtTxt);
        actionusrTxt   = (TextView) view.findViewById(R.id.actionusrTxt);
        prvstsTxt   = (TextView) view.findViewById(R.id.prvstsTxt);
        newstsTxt   = (TextView) view.findViewById(R.id.newstsTxt);
        reasonTxt   = (TextView) view.findViewById(R.id.reasonTxt);

        actionValue = (EditText) view.findViewById(R.id.actionValue);
        actionsrcValue = (EditText) view.findViewById(R.id.actionsrcValue);
        actiondtValue = (EditText) view.findViewById(R.id.actiondtValue);
        actionusrValue = (EditText) view.findViewById(R.id.actionusrValue);
        prvstsValue = (EditText) view.findViewById(R.id.prvstsValue);
        newstsValue = (EditText) view.findViewById(R.id.newstsValue);
        reasonValue = (EditText) view.findViewById(R.id.reasonValue);

    }

    private void retrieveActionDetails(String entityId) {
        // The listener is built before the id check, but it is handed to the handler only when the
        // id is non-empty.
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse response) {
                Gson gson=new Gson();
                com.selvimex.domain.common.EntityActivity[] activity = null;
                if(response!=null && response.getItems()!=null) {
                    try {
                        // Serializing the items back to JSON and parsing them again turns the
                        // generic item objects into typed EntityActivity records.
                        activity = gson.fromJson(gson.toJson(response.getItems()), com.selvimex.domain.common.EntityActivity[].class);
                        // An empty array still throws on index 0. The catch below reports that
                        // to the user.
                        if(activity!=null && activity[0]!=null ){
                            // Only the first reason's description is shown. A missing list, an
                            // empty list, a null first entry or a null description leaves
                            // reasonValue untouched.
                            if(activity[0].getReasons()!=null && activity[0].getReasons().size()>0 && activity[0].getReasons().get(0)!=null && ((Reason) activity[0].getReasons().get(0)).getReasonDesc()!=null){
                                reasonValue.setText(((Reason) activity[0].getReasons().get(0)).getReasonDesc());
                            }
                            if(activity[0].getActivityAction()!=null && activity !=null ){
                                EntityAction entityAction= activity[0].getActivityAction();
                                actionValue.setText(entityAction.getAction() != null ? entityAction.getAction() : "");
                                // Source and code are trimmed and joined. For example, source "
                                // Web " and code "X1" give "Web - X1", code alone gives "X1",
                                // source alone gives "Web", and neither gives an empty field.
                                StringBuilder value=new StringBuilder();
                                if(entityAction.getSource()!=null && !entityAction.getSource().trim().isEmpty()){
                                    value.append(entityAction.getSource().trim());
                                }
                                if(entityAction.getCode()!=null && !entityAction.getCode().trim().isEmpty()){
                                    if(value.toString()!=null && !value.toString().trim().isEmpty()) {
                                        value.append(" - " + entityAction.getCode().trim());
                                    }else{
                                        value.append(entityAction.getCode().trim());
                                    }
                                }

                                actionsrcValue.setText(value.toString().trim());
                                // Each null value among date, user, previous status and status is
                                // written as empty text.
                                actiondtValue.setText(entityAction.getActionDate() != null ? entityAction.getActionDate() : "");
                                actionusrValue.setText(entityAction.getActionBy() != null ? entityAction.getActionBy() : "");
                                prvstsValue.setText(entityAction.getPreviousStatus() != null ? entityAction.getPreviousStatus() : "");
                                newstsValue.setText(entityAction.getStatus() != null ? entityAction.getStatus() : "");
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any parse or lookup failure lands here, including a failed cast or the
                        // empty-array case. The toast is skipped when the fragment is no longer
                        // attached, since getActivity() is then null.
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to load action details.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }else{
                    // A null response or null items is treated as a connection failure. The click
                    // listener passed with the dialog calls the host's onBackPressed.
                    CommonUtilities.getInstance().showDialog(EntityActivityActionFragment.this.getActivity(), null, "info", "cannot connect to server", "ok", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EntityActivity.getInstance().onBackPressed();
                        }
                    });
                }

            }

            // Start and progress updates are ignored, so this fragment shows no loading state of
            // its own.
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };

        // A null or empty id never reaches the handler. The user gets a short "Invalid Action."
        // toast and the value fields stay as inflated.
        if(entityId!=null && !entityId.isEmpty()) {
            EntityActivityHandler.getInstance().retrieveDetailsFromId((AppCompatActivity)getActivity(), entityId, listener,false);
        }else{
            Toast.makeText(getActivity(), "Invalid Action.", Toast.LENGTH_SHORT).show();
        }

    }
}
