package com.selvimex.entityactivity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The activities page of a dynamic record screen ("Activity" section): names the record whose
 * activities it lists (entityType and entityCode arguments).
 */
public class EASearchResultsFragment_template_so extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView header = new TextView(inflater.getContext());
        Bundle args = getArguments();
        if (args != null && args.getString("entityCode") != null) {
            header.setText((args.getString("entityType") != null ? args.getString("entityType") + " " : "")
                    + args.getString("entityCode"));
        }
        return header;
    }
}
