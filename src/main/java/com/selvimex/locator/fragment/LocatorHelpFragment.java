/*
 * Shows a help page titled with the locator type, with the searched place and its latitude and
 * longitude below it, all taken from the arguments.
 */
package com.selvimex.locator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.locator.R;

/**
 * The locator's help page for a search: the type of locator and the searched place with its
 * coordinates.
 */
public class LocatorHelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locator_text_fragment, container, false);
        // Without arguments an empty Bundle is used, so every getString gives null and the
        // concatenated text shows null in place of each value.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.txt_locator_title)).setText(args.getString("typeOfLocator"));
        ((TextView) view.findViewById(R.id.txt_locator_content)).setText(args.getString("searched_location")
                + "\n" + args.getString("searched_lattitude") + ", " + args.getString("searched_longitude"));
        return view;
    }
}
