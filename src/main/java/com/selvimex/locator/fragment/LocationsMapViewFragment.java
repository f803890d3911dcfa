package com.selvimex.locator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.locator.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result locations around the searched place. No map library is served, so the points are
 * listed plainly: the searched place with its coordinates and zoom level, then each result
 * location of {@code selected_res_location} (a JSON object or array) with its coordinates.
 */
public class LocationsMapViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locator_text_fragment, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        StringBuilder points = new StringBuilder();
        points.append(args.getString("searched_location")).append(" (").append(args.getString("searched_lattitude"))
                .append(", ").append(args.getString("searched_longitude")).append(") zoom ")
                .append(args.getInt("zoomlevel", 5));
        String results = args.getString("selected_res_location", "");
        try {
            JSONArray locations = results.trim().startsWith("[") ? new JSONArray(results)
                    : results.trim().startsWith("{") ? new JSONArray().put(new JSONObject(results)) : new JSONArray();
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                points.append("\n").append(location.optString("name")).append(" (")
                        .append(location.optString("latitude")).append(", ")
                        .append(location.optString("longitude")).append(")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.txt_locator_title)).setText(args.getString("typeOfLocator"));
        ((TextView) view.findViewById(R.id.txt_locator_content)).setText(points.toString());
        return view;
    }
}
