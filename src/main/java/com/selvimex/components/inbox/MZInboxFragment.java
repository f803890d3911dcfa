package com.selvimex.components.inbox;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.globalsearch.GlobalSearchAsyncTaskManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.androidutils.R;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A smart block's inbox: the records that the search index URL of the arguments ("URL") answers
 * for the entity (argument "entityName", or as setEntityNames sets it), one row each. A tap opens
 * the record through getDetails, a long press offers showEntityOptions, the add button launchNew
 * and the filter icon launchGlobalSearch. With the argument "search_text", the rows are the
 * entity's records that hold that text, without the add button and filter icon.
 */
public abstract class MZInboxFragment extends Fragment {

    /** The add button; subclasses hide it when the block has no new record. */
    public View fab;
    /** The global search (filter) icon of the inbox header. */
    public View globalFilterIcon;
    public Typeface typeFace;
    public String entityNameFromMeta;
    public String entityNameFromBundle;

    protected final List<HomeList> inboxItems = new ArrayList<HomeList>();
    private ArrayAdapter<String> rowAdapter;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mz_inbox_fragment, container, false);
        fab = view.findViewById(R.id.mz_inbox_fab);
        globalFilterIcon = view.findViewById(R.id.mz_inbox_global_filter);
        emptyView = view.findViewById(R.id.mz_inbox_empty);
        ListView list = view.findViewById(R.id.mz_inbox_list);
        rowAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(rowAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                getDetails(inboxItems.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                showEntityOptions(inboxItems.get(position), position);
                return true;
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNew();
            }
        });
        globalFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGlobalSearch();
            }
        });
        return view;
    }

    /** Runs after the subclass's onViewCreated, so its setEntityNames sees what it set up there. */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            entityNameFromBundle = args.getString("entityName");
            entityNameFromMeta = entityNameFromBundle;
        }
        setEntityNames();
        if (args != null && args.containsKey("search_text")) {
            fab.setVisibility(View.GONE);
            globalFilterIcon.setVisibility(View.GONE);
            searchRecords(args.getString("search_text"));
        } else {
            loadInbox(args == null ? null : args.getString("URL"));
        }
    }

    /**
     * Lists the records of entityNameFromBundle whose fields hold the text (all of them for an
     * empty text), as the search service answers them.
     */
    protected void searchRecords(String text) {
        SearchRequest search = new SearchRequest();
        search.setEntityName(entityNameFromBundle);
        search.setAttributes(Collections.singletonList(SearchRequestAttribute.of("search_text", text, "CONTAINS")));
        Bundle request = new Bundle();
        request.putString("postString", new Gson().toJson(search));
        new GlobalSearchAsyncTaskManager(getActivity(), request, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                inboxItems.clear();
                if (result != null && result.getItems() != null) {
                    inboxItems.addAll(Arrays.asList(new Gson().fromJson(new Gson().toJson(result.getItems()), HomeList[].class)));
                }
                if (isAdded()) {
                    showRows();
                }
            }
        }).execute();
    }

    /** Fetches the inbox rows of entityNameFromBundle from the URL and shows them. */
    protected void loadInbox(final String url) {
        if (url == null) {
            showRows();
            return;
        }
        final String[] reply = new String[1];
        // Through the task manager, as the other screens' calls: an ended session or a blocked
        // device shows its dialog and lists nothing.
        new AsyncTaskManager(getActivity(), new Bundle(), new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                inboxItems.clear();
                inboxItems.addAll(parseHits(reply[0]));
                if (isAdded()) {
                    showRows();
                }
            }
        }, true) {
            @Override
            protected MizeResponse doInBackground(Void... params) {
                try {
                    MZNetworkRequest request = new MZNetworkRequest();
                    request.setBaseURL("");
                    request.setServiceURL(url + (url.contains("?") ? "&" : "?") + "entityName="
                            + URLEncoder.encode(entityNameFromBundle == null ? "" : entityNameFromBundle, "UTF-8"));
                    request.setRequestType("GET");
                    MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(request);
                    reply[0] = response == null ? null : response.getData();
                    MizeResponse result = new JSONParser<Object>().covertJsonToDomain(reply[0]);
                    if (result != null && result.getMeta() == null) {
                        // a search answer {hits:...} carries no envelope
                        result.setMeta(new ResponseMeta());
                        result.getMeta().setStatus("SUCCESS");
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /** The rows of a search reply {hits:{hits:[{_source:{attributes:[{name,value}]}}]}}. */
    static List<HomeList> parseHits(String reply) {
        List<HomeList> rows = new ArrayList<HomeList>();
        try {
            JsonObject hits = reply == null ? null : new Gson().fromJson(reply, JsonObject.class).getAsJsonObject("hits");
            if (hits != null && hits.has("hits")) {
                for (JsonElement hit : hits.getAsJsonArray("hits")) {
                    rows.add(new Gson().fromJson(hit.getAsJsonObject().get("_source"), HomeList.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    private void showRows() {
        rowAdapter.clear();
        for (HomeList row : inboxItems) {
            rowAdapter.add(rowText(row));
        }
        rowAdapter.notifyDataSetChanged();
        emptyView.setVisibility(inboxItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A row's shown text: its attribute values, one per line (a nested record's are left out). */
    protected String rowText(HomeList row) {
        StringBuilder text = new StringBuilder();
        if (row != null && row.getAttributes() != null) {
            for (Attributes attribute : row.getAttributes()) {
                if (attribute != null && attribute.getValue() != null && attribute.getName() != null
                        && !attribute.getName().startsWith("master_Id") && !attribute.getValue().matches("(?s)[\\[{].*")) {
                    text.append(text.length() > 0 ? "\n" : "").append(attribute.getValue());
                }
            }
        }
        return text.toString();
    }

    /** Sets entityNameFromMeta / entityNameFromBundle before the inbox loads. */
    public void setEntityNames() {
    }

    /** Opens the tapped record. */
    public abstract void getDetails(HomeList homeList);

    /** The options of a long-pressed record. */
    protected void showEntityOptions(HomeList homeListObject, int position) {
    }

    /** The add button: a new record of the block. */
    protected abstract void launchNew();

    /** The filter icon: the block's global search. */
    protected abstract void launchGlobalSearch();
}
