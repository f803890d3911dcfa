/*
 * Shows the rows of a lookup search and returns the chosen one to the caller. onCreate reads the
 * extras and parses the display keys. It then runs a first search, and every edit of the search
 * box runs another. Each reply passes through LookupSearchResultsResponse to resultsListener. That
 * listener refills results and the adapter together, so a list position is also an index into
 * results.
 */
package com.selvimex.androidutils.lookupsearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.R;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.globalsearch.Key;
import com.selvimex.domain.globalsearch.LookUpSearchDisplayKeys;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the results of a lookup (extras {@code search_request}, {@code dbName}, the display keys
 * in {@code json_name}, the title in {@code sb_name}), searches again as the user types, and
 * returns the tapped row as {@code item_selected} (HomeList JSON).
 */
public class LookupSearchResultDisplayActivity extends AppCompatActivity {

	private Bundle extras;
	private LookUpSearchDisplayKeys displayKeys;
	private final List<HomeList> results = new ArrayList<HomeList>();
	private ArrayAdapter<String> adapter;
	private TextView noResults;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookup_search_result_activity);
		// The empty Bundle fallback lets the getString calls below, and the copy made in search,
		// work when no extras were sent.
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (extras.getString("sb_name") != null) {
			setTitle(extras.getString("sb_name"));
		}
		try {
			// Gson returns null for a null string, and a parse failure is only logged. In both
			// cases displayKeys stays null and rowText lists every attribute value.
			displayKeys = new Gson().fromJson(extras.getString("json_name"), LookUpSearchDisplayKeys.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		noResults = (TextView) findViewById(R.id.txt_lookup_no_results);
		ListView list = (ListView) findViewById(R.id.lookup_results_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// results and the adapter are filled in the same order, so the tapped position
				// picks the matching HomeList.
				data.putExtra("item_selected", new Gson().toJson(results.get(position)));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		EditText searchText = (EditText) findViewById(R.id.edt_lookup_search);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit searches again with the box's whole text.
				search(s.toString());
			}
		});
		// Uses the caller's search_text extra, or an empty string when there is none.
		search(extras.getString("search_text", ""));
	}

	/** Runs the lookup with the text; its reply replaces the list. */
	void search(String text) {
		// Works on a copy, so the search text is not written into extras.
		Bundle bundle = new Bundle(extras);
		bundle.putString("search_text", text);
		LookupSearchResultsResponse.getInstance().init(this, bundle, resultsListener);
	}

	private final AsyncTaskListener resultsListener = new AsyncTaskListener() {
		@Override
		public void OnTaskStarted() {
		}

		@Override
		public void OnTaskInProgress(int percentage) {
		}

		@Override
		public void OnTaskCompleted(MizeResponse result) {
			// Both lists are emptied before the reply is checked. A failed or empty reply
			// therefore leaves an empty list and shows the no-results text.
			results.clear();
			adapter.clear();
			if (result != null && result.getMeta() != null && "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())
					&& result.getItems() != null) {
				Gson gson = new Gson();
				// Converts the items to HomeList rows by a round trip through JSON, whatever type
				// getItems returns.
				HomeList[] rows = gson.fromJson(gson.toJson(result.getItems()), HomeList[].class);
				for (HomeList row : rows) {
					results.add(row);
					adapter.add(rowText(row));
				}
			}
			adapter.notifyDataSetChanged();
			noResults.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};

	/** The row's main display keys' values, then its sub keys' on a second line; all values without keys. */
	String rowText(HomeList row) {
		// Example: main keys [name, code] and sub keys [city], on a row with name=Acme, code=42,
		// city=Oslo, give "Acme 42\nOslo".
		if (displayKeys != null && displayKeys.getMain() != null) {
			String text = values(row, displayKeys.getMain());
			if (displayKeys.getSub() != null) {
				text = text + "\n" + values(row, displayKeys.getSub());
			}
			return text;
		}
		StringBuilder text = new StringBuilder();
		if (row.getAttributes() != null) {
			for (Attributes attribute : row.getAttributes()) {
				if (attribute.getValue() != null) {
					// Skips null values. Values A, null, B give "A | B".
					text.append(text.length() > 0 ? " | " : "").append(attribute.getValue());
				}
			}
		}
		return text.toString();
	}

	private static String values(HomeList row, List<Key> keys) {
		StringBuilder text = new StringBuilder();
		for (Key key : keys) {
			if (row.getAttributes() == null) {
				break;
			}
			for (Attributes attribute : row.getAttributes()) {
				// Names match keys ignoring case. Values follow the key order, and a key that
				// matches several attributes adds each of their values.
				if (attribute.getName() != null && attribute.getName().equalsIgnoreCase(key.getKey())
						&& attribute.getValue() != null) {
					text.append(text.length() > 0 ? " " : "").append(attribute.getValue());
				}
			}
		}
		return text.toString();
	}
}
