/*
 * loadOrganizations reads the index URL and its credentials from elasticsearch_details.properties
 * and asks ElasticSearchHandler to run a search. The reply's hits fill the hits field and the
 * adapter's names in the same order, so the list position of a tap picks its hit. A selection
 * writes preferences and CXCloudSelectedInstance inside one try block and commits last. Only when
 * that succeeds does the code change the theme, empty the back stack and open the login fragment.
 */
package com.selvimex.diversitech.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.diversitech.R;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.domain.cxcloudconfig.Env;
import com.selvimex.elasticsearch.ElasticRespListener;
import com.selvimex.elasticsearch.ElasticSearchHandler;
import com.selvimex.networkmanager.CXCloudSelectedInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Organization choice: lists the organizations of the configuration index; the chosen one's config (a search
 * answer holding its one hit) is stored as CX_CLOUD_USER_PREF / CX_CLOUD_CONFIG_JSON and its first environment as
 * CX_CLOUD_SELECTED_INSTANCE_JSON, its branding is applied and the login screen shown.
 */
public class OrganizationFragment extends Fragment {

    /**
     * Positions here line up with the names shown in the list, because a click uses the list
     * position to look up the hit.
     */
    private final List<JSONObject> hits = new ArrayList<JSONObject>();
    private ListView listView;
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.organization_fragment, container, false);
        listView = view.findViewById(R.id.organization_list);
        status = view.findViewById(R.id.organization_status);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectOrganization(hits.get(position));
            }
        });
        // The search starts before the view is returned. Its reply may arrive after the fragment
        // has left its activity, which showOrganizations checks for.
        loadOrganizations();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and action bar go through ChannelConnectActivity's static instance rather than
        // through getActivity().
        ChannelConnectActivity.getInstance().getSupportActionBar().show();
        ChannelConnectActivity.getInstance().setTitle(getString(R.string.organization_title));
    }

    private void loadOrganizations() {
        Properties elastic = CommonUtilities.getInstance().getServiceProperties(getActivity(), "elasticsearch_details.properties");
        // The URL has the form <ELASTIC_BASE_URL>/<ELASTIC_CONFIG_INDEX>.
        String url = elastic.getProperty("ELASTIC_BASE_URL") + "/" + elastic.getProperty("ELASTIC_CONFIG_INDEX");
        ElasticSearchHandler.getInstance().getData(getActivity(), url, "search", false, -1,
                elastic.getProperty("ELASTIC_API_USERNAME"), elastic.getProperty("ELASTIC_API_PASSWORD"), null,
                new ElasticRespListener() {
                    @Override
                    public void OnTaskStarted() {
                        status.setText(R.string.organization_loading);
                    }

                    @Override
                    public void OnTaskInProgress(int TaskProgress) {
                    }

                    @Override
                    public void OnTaskCompleted(String response) {
                        showOrganizations(response);
                    }
                });
    }

    private void showOrganizations(String response) {
        // Without this check, a reply arriving after detach would reach getString and getActivity
        // while no activity is attached.
        if (!isAdded()) {
            return;
        }
        // Old hits are cleared before parsing. A parse error stops the loop and shows the
        // organizations read up to that point, and an empty result shows organization_none.
        hits.clear();
        List<String> names = new ArrayList<String>();
        try {
            JSONArray array = new JSONObject(response).getJSONObject("hits").getJSONArray("hits");
            for (int i = 0; i < array.length(); i++) {
                JSONObject hit = array.getJSONObject(i);
                hits.add(hit);
                // optString gives an empty name for a hit whose _source has no name, so that hit
                // still gets its own row.
                names.add(hit.getJSONObject("_source").optString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        status.setText(names.isEmpty() ? getString(R.string.organization_none) : "");
        status.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    private void selectOrganization(JSONObject hit) {
        try {
            // The chosen hit is wrapped as {hits:{hits:[hit]}}, so CX_CLOUD_CONFIG_JSON has the
            // same shape as a search reply from the index, holding one hit.
            JSONObject config = new JSONObject().put("hits", new JSONObject().put("hits", new JSONArray().put(hit)));
            Gson gson = new Gson();
            CXCloudConfigSource source = gson.fromJson(hit.getJSONObject("_source").toString(), CXCloudConfigSource.class);
            // Mode 0 is Context.MODE_PRIVATE. Changes stay in the editor until commit.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("CX_CLOUD_USER_PREF", 0).edit()
                    .putString("CX_CLOUD_CONFIG_JSON", config.toString());
            // Only the first environment is used. With none, the stored instance is removed and a
            // new, bare Env is used so the setters below still run.
            Env env = source.getEnvs() == null || source.getEnvs().isEmpty() ? null : source.getEnvs().get(0);
            if (env != null) {
                editor.putString("CX_CLOUD_SELECTED_INSTANCE_JSON", gson.toJson(env));
            } else {
                editor.remove("CX_CLOUD_SELECTED_INSTANCE_JSON");
                env = new Env();
            }
            CXCloudSelectedInstance selected = CXCloudSelectedInstance.getInstance();
            selected.setSelectedInstanceName(env.getName());
            selected.setSelectedInstanceBaseURL(env.getBaseUrl());
            selected.setSelectedInstanceSSOURL(env.getSsoUrl());
            selected.setSelectedInstanceTokenURL(env.getTokenUrl());
            selected.setSelectedInstanceLoginType(env.getLoginType());
            selected.setSelectedInstallationCode(env.getInstallationCode());
            // commit comes after every other step, so an exception anywhere above leaves the
            // preferences unchanged and keeps the user on this screen.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ChannelConnectActivity activity = ChannelConnectActivity.getInstance();
        activity.setAppTheme();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack, so
        // pressing back from the login screen does not return here.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment login = activity.getLoginFragment();
        // If the activity has no login fragment, the code stops after clearing the back stack.
        if (login != null) {
            activity.moveToFragment(login);
        }
    }
}
