package com.selvimex.locator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.locator.R;

/**
 * The overview of the selected result location: its details as the arguments carry them, its
 * category and the searched place it was found from.
 */
public class LocationDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locator_text_fragment, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.txt_locator_title)).setText(args.getString("selectedCategory"));
        ((TextView) view.findViewById(R.id.txt_locator_content)).setText(args.getString("selected_res_location")
                + "\n" + args.getString("searched_location"));
        return view;
    }
}
