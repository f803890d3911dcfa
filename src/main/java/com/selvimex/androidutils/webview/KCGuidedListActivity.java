/*
 * Lists the steps of a guided list that arrives as a JSON array in the intent, and opens a tapped
 * step in WebViewActivity. onCreate publishes the activity through a static instance, parses the
 * extra into childItems and shows their titles in a ListView. openStep records the tapped index in
 * the public currentPosition before starting the viewer, so code that reaches this screen through
 * getInstance can read both the list and the step being shown. onDestroy clears the static
 * reference only if it still points at this activity.
 */
package com.selvimex.androidutils.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.domain.search.KnowledgeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The steps of a guided list (extra GUIDED_LIST, the child knowledge items as JSON). Tapping a
 * step opens it in the document viewer, which steps on with Prev/Next through childItems.
 */
public class KCGuidedListActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy. It is null whenever no guided list screen is
     * alive.
     */
    private static KCGuidedListActivity instance;

    /**
     * Index into childItems of the step opened last. It stays 0 until a row is tapped.
     */
    public int currentPosition;
    /**
     * Starts empty so that the title loop and later lookups still work when the extra is missing
     * or parses to nothing.
     */
    public List<KnowledgeItem> childItems = new ArrayList<>();

    public static KCGuidedListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_kc_guided_list);
        if (getIntent().getStringExtra("PARENT_GUIDED_LIST_TITLE") != null) {
            setTitle(getIntent().getStringExtra("PARENT_GUIDED_LIST_TITLE"));
        }
        // Gson returns null for a null JSON string, so a missing GUIDED_LIST extra leaves
        // childItems empty and the list blank.
        KnowledgeItem[] items = new Gson().fromJson(getIntent().getStringExtra("GUIDED_LIST"), KnowledgeItem[].class);
        if (items != null) {
            childItems = new ArrayList<>(Arrays.asList(items));
        }
        List<String> titles = new ArrayList<>();
        for (KnowledgeItem item : childItems) {
            // A null title becomes an empty row, not a skipped one. This keeps adapter positions
            // equal to childItems indexes, which openStep relies on.
            titles.add(item.getTitle() != null ? item.getTitle() : "");
        }
        ListView list = findViewById(R.id.guided_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStep(position);
            }
        });
    }

    private void openStep(int position) {
        // Recorded before the viewer starts, so the viewer can already read the current step from
        // this activity.
        currentPosition = position;
        KnowledgeItem item = childItems.get(position);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("ACCESS_URL", item.getAccessUrl());
        intent.putExtra("BASE_URL", CommonUtilities.getInstance().getBaseURL(this));
        intent.putExtra("SOURCE_TYPE", item.getSource());
        // The item id goes out as a string under two keys, SELECTED_RECORD_ID and master_EntityId.
        intent.putExtra("SELECTED_RECORD_ID", String.valueOf(item.getId()));
        intent.putExtra("master_EntityId", String.valueOf(item.getId()));
        intent.putExtra("KC_RECORD_TITLE", item.getTitle());
        intent.putExtra("WEBVIEW_TITLE", item.getTitle());
        intent.putExtra("IS_KO", true);
        intent.putExtra("IS_IT_FROM_GUIDED_MAP", true);
        // The entityName extra is passed through unchanged from the intent that opened this list.
        intent.putExtra("entityName", getIntent().getStringExtra("entityName"));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks identity so that a newer list screen, created before this one is destroyed, keeps
        // its own published instance.
        if (instance == this) {
            instance = null;
        }
    }
}
