/*
 * Hosts the activity screens and picks one from the SCREEN extra in onCreate. The actions chooser
 * and the e-mail thread fill views in this layout from a server call, while the knowledge and
 * action screens are fragments given activityTypeId as their argument. Any other or missing SCREEN
 * value opens the knowledge fragment. The most recently created instance is kept in a static
 * field, so other code can reach its action-bar views.
 */
package com.selvimex.entityactivity.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.androidutils.R;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.adapter.EAEmailViewExpandableListAdapter;
import com.selvimex.entityactivity.fragments.ActivityActionsAdapter;
import com.selvimex.entityactivity.fragments.EntityActivityActionFragment;
import com.selvimex.entityactivity.fragments.EntityActivityKnowledge;

import java.util.Arrays;

/**
 * Hosts the screens of one entity activity, opened with the extras {@code activityTypeId} (the
 * activity's id) and {@code SCREEN}: "knowledge" (its knowledge items), "action" (its action
 * details), "actions" (the chooser of activity actions) or "email" (its e-mail thread). Its custom action bar holds the title
 * and back arrow the fragments take over.
 */
public class EntityActivity extends AppCompatActivity {

    public static final String SCREEN_KNOWLEDGE = "knowledge";
    public static final String SCREEN_ACTION = "action";
    public static final String SCREEN_ACTIONS = "actions";
    public static final String SCREEN_EMAIL = "email";

    /**
     * Set in onCreate and not cleared here, so it stays pointing at this screen after it is
     * finished.
     */
    private static EntityActivity instance;

    public TextView text_actionbar_title;
    public TextView text_back_arrow_img;
    ListView actionsList;

    /** The screen that ran onCreate last. */
    public static EntityActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the layout and fragments are built.
        instance = this;
        setContentView(R.layout.entity_activity_layout);
        // Must run before the branches below: the actions branch writes to text_actionbar_title,
        // which is only assigned here.
        createActionBar();
        actionsList = findViewById(R.id.entity_activity_actions_list);

        // A null or unknown value falls through to the knowledge fragment.
        String screen = getIntent().getStringExtra("SCREEN");
        if (SCREEN_ACTIONS.equals(screen)) {
            text_actionbar_title.setText(getString(R.string.label_actions));
            loadActions();
        } else if (SCREEN_EMAIL.equals(screen)) {
            loadEmails(getIntent().getStringExtra("activityTypeId"));
        } else if (savedInstanceState == null) {
            Fragment fragment = SCREEN_ACTION.equals(screen) ? new EntityActivityActionFragment() : new EntityActivityKnowledge();
            Bundle args = new Bundle();
            args.putString("activityTypeId", getIntent().getStringExtra("activityTypeId"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.entity_activity_container, fragment).commit();
        }
    }

    private void createActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Inflated with no parent, because the action bar owns it once it is set as the custom
        // view.
        View view = LayoutInflater.from(this).inflate(R.layout.entity_activity_actionbar, null);
        text_actionbar_title = view.findViewById(R.id.text_actionbar_title);
        text_back_arrow_img = view.findViewById(R.id.text_back_arrow_img);
        text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without an action bar the custom view is not shown, but the title and arrow fields stay
        // assigned, so setText on them does not fail.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /** Lists the activity actions (cross-reference type "ActivityAction") in the chooser. */
    private void loadActions() {
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getItems() != null) {
                    Gson gson = new Gson();
                    // Items arrive untyped, so they go through JSON again to become typed
                    // EntityXRefResult records.
                    EntityXRefResult[] actions = gson.fromJson(gson.toJson(response.getItems()), EntityXRefResult[].class);
                    actionsList.setAdapter(new ActivityActionsAdapter(EntityActivity.this, Arrays.asList(actions)));
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/entityXRef/retrievexref");
        // The request body asks for cross-references of type ActivityAction with allCatalog set to
        // false.
        bundle.putString("postString", "{\"allCatalog\":false,\"type\":\"ActivityAction\"}");
        new GenericPostDataAsyncTaskPost(this, bundle, listener, false).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Lists the activity's e-mails (its notifications) in the thread; the extras (e.g.
     * ACTIVITY_SUB_TYPE) go to the list as its bundle.
     */
    private void loadEmails(String id) {
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Only the first item is used, and an empty reply leaves the e-mail list hidden.
                if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                    Gson gson = new Gson();
                    com.selvimex.domain.common.EntityActivity activity = gson.fromJson(gson.toJson(response.getItems().get(0)),
                            com.selvimex.domain.common.EntityActivity.class);
                    ExpandableListView emails = findViewById(R.id.entity_activity_email_list);
                    emails.setVisibility(View.VISIBLE);
                    // The whole intent extras bundle goes to the adapter, including
                    // ACTIVITY_SUB_TYPE when the caller set it.
                    emails.setAdapter(new EAEmailViewExpandableListAdapter(EntityActivity.this, activity.getNotifications(), getIntent().getExtras()));
                }
            }
        };
        EntityActivityHandler.getInstance().retrieveDetailsFromId(this, id, listener, false);
    }
}
