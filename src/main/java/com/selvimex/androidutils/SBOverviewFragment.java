package com.selvimex.androidutils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.common.ActionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A smart block's overview: the block's action tiles (asset sb_overview_actions.json, by block
 * name). A tap hands the tile's item to setActionItem and its name to onActionItemClicked.
 */
public abstract class SBOverviewFragment extends Fragment {

    /** The smart block shown; subclasses set it before onCreateView builds the tiles. */
    public String selectedSB;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sb_overview_fragment, container, false);
        final List<ActionItem> actions = getActionItems();
        List<String> labels = new ArrayList<String>();
        for (ActionItem action : actions) {
            labels.add(action.getLabel());
        }
        GridView tiles = view.findViewById(R.id.sb_action_tiles);
        tiles.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.home_tile_item, labels));
        tiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                setActionItem(actions.get(position));
                onActionItemClicked(selectedSB, actions.get(position).getName());
            }
        });
        return view;
    }

    /** The action tiles of the selected block; none when the block has no entry. */
    private List<ActionItem> getActionItems() {
        String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "sb_overview_actions.json");
        JsonObject blocks = json == null ? null : new Gson().fromJson(json, JsonObject.class);
        if (blocks == null || selectedSB == null || !blocks.has(selectedSB)) {
            return new ArrayList<ActionItem>();
        }
        return new ArrayList<ActionItem>(Arrays.asList(new Gson().fromJson(blocks.get(selectedSB), ActionItem[].class)));
    }

    /** The tapped tile: the block's name and the tile's action name. */
    public abstract void onActionItemClicked(String sbName, String actionName);

    /** The tapped tile's item, given before onActionItemClicked. */
    protected void setActionItem(ActionItem actionItem) {
    }
}
