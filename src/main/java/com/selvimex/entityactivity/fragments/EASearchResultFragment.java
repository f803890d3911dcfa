/*
 * Shows a layout headed by the "title" argument.
 */
package com.selvimex.entityactivity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;

/**
 * The activity search results of an entity, headed by the title it was opened with.
 */
public class EASearchResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ea_search_result, container, false);
        TextView title = view.findViewById(R.id.tv_ea_search_title);
        // Without arguments or a title, the layout's own header text stays.
        if (getArguments() != null && getArguments().getString("title") != null) {
            title.setText(getArguments().getString("title"));
        }
        return view;
    }
}
