/*
 * The screen starts from the search state passed in extras as JSON: the facets, the result and
 * facet attributes, and the chosen facet and query maps. Tapping a facet name switches the values
 * list to that facet, and tapping a value records it and runs a new first-page search. showResults
 * replaces the facets, the name list and the count when that search succeeds. The chosen maps and
 * the last results are shared fields that every step reads and writes, and applyFilter sends them
 * back only if a search has succeeded.
 */
package com.selvimex.productfilter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.globalsearch.GloabalSearch;
import com.globalsearch.GlobalSearchListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.search.FacetResponse;
import com.selvimex.knowledgecenter.R;
import com.selvimex.productfilter.adapters.FacetResultsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Refines a search by its facets: lists the facets of the current search and, with
 * {@link FacetResultsListAdapter}, the values of the chosen one with their counts. Picking a value
 * (or clearing one) searches again with the chosen values and shows the new counts; Apply returns
 * the results (SEARCH_RES_JSON, RESULT_COUNT) and the chosen values (SEL_FACET_MAP, SEL_QUERY_MAP,
 * SEL_QUERY_ATTR_LIST, FACET_NAME, FACET_VALUE).
 */
public class FilterResultsActivity extends AppCompatActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null when no such screen exists.
	 */
	private static FilterResultsActivity instance;

	/**
	 * Starts as the facets passed in and is replaced by the facets of each successful search;
	 * facetNames mirrors it index for index.
	 */
	public FacetResponse[] facetALLRespArray;
	private FacetResultsListAdapter adapter;
	private ArrayAdapter<String> facetNamesAdapter;
	private final List<String> facetNames = new ArrayList<String>();
	private HashMap<String, String> selFacetMap;
	private HashMap<String, String> selQueryMap;
	private ArrayList<String> selQueryAttrList;
	private ResultAttribute[] resultAttr;
	private List<String> facetAttrs;
	private String keyWord;
	private String selectedFacetName;
	private String selectedFacetValue;
	private List<HomeList> results;
	private String resultCount;
	private TextView countText;

	public static FilterResultsActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_filter_results);
		Gson gson = new Gson();
		Bundle extras = getIntent().getExtras();
		// Gson gives null for a missing extra, so the maps and the list are replaced with empty
		// ones below.
		facetALLRespArray = gson.fromJson(extras.getString("FACET_RES_JSON"), FacetResponse[].class);
		resultAttr = gson.fromJson(extras.getString("RESULT_ATTR_ARRAY"), ResultAttribute[].class);
		facetAttrs = gson.fromJson(extras.getString("FACET_ATTR_ARRAY"), new TypeToken<List<String>>() {
		}.getType());
		selFacetMap = gson.fromJson(extras.getString("SEL_FACET_MAP"), new TypeToken<HashMap<String, String>>() {
		}.getType());
		selQueryMap = gson.fromJson(extras.getString("SEL_QUERY_MAP"), new TypeToken<HashMap<String, String>>() {
		}.getType());
		selQueryAttrList = gson.fromJson(extras.getString("SEL_QUERY_ATTR_LIST"), new TypeToken<ArrayList<String>>() {
		}.getType());
		if (selFacetMap == null) {
			selFacetMap = new HashMap<String, String>();
		}
		if (selQueryMap == null) {
			selQueryMap = new HashMap<String, String>();
		}
		if (selQueryAttrList == null) {
			selQueryAttrList = new ArrayList<String>();
		}
		keyWord = extras.getString("KEY_WORD");
		resultCount = extras.getString("TOTAL_COUNT");

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
		countText = (TextView) findViewById(R.id.txt_filter_count);
		countText.setText("Records " + resultCount);
		ListView facetNamesList = (ListView) findViewById(R.id.list_facet_names);
		ListView facetValuesList = (ListView) findViewById(R.id.list_facet_values);
		setFacetNames();
		facetNamesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, facetNames);
		facetNamesList.setAdapter(facetNamesAdapter);
		// The values list starts on the facet at position 0.
		adapter = new FacetResultsListAdapter(this, facetALLRespArray, 0, selFacetMap, selQueryMap, this, typeFace);
		facetValuesList.setAdapter(adapter);
		facetNamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedFacetName = facetNames.get(position);
				// Positions in the names list equal indexes in facetALLRespArray, because
				// setFacetNames fills the names list in array order.
				adapter.updateResultsList(position);
			}
		});
		facetValuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If a value is tapped before any name, the first facet is assumed.
				if (selectedFacetName == null && !facetNames.isEmpty()) {
					selectedFacetName = facetNames.get(0);
				}
				// The value is taken from the tapped row's tag.
				selectedFacetValue = (String) view.getTag();
				// Each facet keeps one chosen value: tapping another value of the same facet
				// replaces the earlier one.
				selFacetMap.put(selectedFacetName, selectedFacetValue);
				getSearchResultsUpdateFacets(selFacetMap, selQueryMap);
			}
		});
		Button apply = (Button) findViewById(R.id.btn_apply_filter);
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFilter();
			}
		});
	}

	/** Position of the named facet in the full facet list; 0 when it is not there. */
	public int getActualPositionOfSelectedIndex(String facetName) {
		// The name is matched ignoring case. For example, "color" against [Brand, Size, Color]
		// returns 2, but an unknown name also returns 0, the same answer as the first facet.
		if (facetALLRespArray != null) {
			for (int i = 0; i < facetALLRespArray.length; i++) {
				if (facetALLRespArray[i] != null && facetALLRespArray[i].getName() != null
						&& facetALLRespArray[i].getName().equalsIgnoreCase(facetName)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Searches the first page again with the chosen facet and query values, then shows the new
	 * facet counts and record count.
	 */
	public void getSearchResultsUpdateFacets(HashMap<String, String> selectedFacets,
			HashMap<String, String> selectedQueries) {
		// The caller's maps become the activity's own. The values-list handler passes selFacetMap
		// itself, so this is then a no-op.
		selFacetMap = selectedFacets;
		selQueryMap = selectedQueries;
		GloabalSearch search = new GloabalSearch(keyWord, resultAttr, facetAttrs, selFacetMap, selQueryMap,
				selQueryAttrList, new GlobalSearchListener() {
					@Override
					public void onSearchTaskStarted() {
					}

					@Override
					public void onSearchTaskCompleted(MizeResponse response) {
						showResults(response);
					}
				});
		Bundle bundle = new Bundle();
		bundle.putString("entityName", getIntent().getStringExtra("ENTITY_NAME"));
		// Each refinement asks for page 1 again, whatever page the caller was on.
		bundle.putInt("pageIndex", 1);
		bundle.putBoolean("isSearchEntityResults", getIntent().getBooleanExtra("isSearchEntityResults", false));
		bundle.putBoolean("isNotLogedIn", getIntent().getBooleanExtra("isNotLogedIn", false));
		search.getSearchResult(this, bundle, true);
	}

	private void showResults(MizeResponse response) {
		// A failed or empty reply changes nothing, so the previous results, count and facets stay
		// shown.
		if (response == null || response.getMeta() == null
				|| !"SUCCESS".equalsIgnoreCase(response.getMeta().getStatus()) || response.getItems() == null) {
			return;
		}
		Gson gson = new Gson();
		results = gson.fromJson(gson.toJson(response.getItems()), new TypeToken<List<HomeList>>() {
		}.getType());
		// The count shown comes from the meta total, not from the size of the items list.
		resultCount = String.valueOf(response.getMeta().getTotalRecords());
		countText.setText("Records " + resultCount);
		// The new facets are read from the first result only. With no results, the count still
		// updates but the facet lists keep their old contents.
		if (!results.isEmpty() && results.get(0).getFacets() != null) {
			facetALLRespArray = results.get(0).getFacets();
			setFacetNames();
			facetNamesAdapter.notifyDataSetChanged();
			// The facet the user was looking at stays selected, with its new counts; if none was
			// chosen, the first is shown.
			adapter.updateResultsList(selectedFacetName != null ? selectedFacetName
					: facetNames.isEmpty() ? null : facetNames.get(0), facetALLRespArray);
		}
	}

	private void setFacetNames() {
		// The list is cleared and refilled in place because facetNamesAdapter holds this same list
		// object.
		facetNames.clear();
		if (facetALLRespArray != null) {
			for (FacetResponse facet : facetALLRespArray) {
				facetNames.add(facet.getName());
			}
		}
	}

	/** Returns the results of the chosen values; without a new search, nothing is returned. */
	private void applyFilter() {
		// results is set only by a successful search, so applying without one returns
		// RESULT_CANCELED and no data.
		if (results == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		Gson gson = new Gson();
		Intent data = new Intent();
		data.putExtra("SEARCH_RES_JSON", gson.toJson(results));
		data.putExtra("RESULT_COUNT", resultCount);
		data.putExtra("SEL_FACET_MAP", gson.toJson(selFacetMap));
		data.putExtra("SEL_QUERY_MAP", gson.toJson(selQueryMap));
		data.putExtra("SEL_QUERY_ATTR_LIST", gson.toJson(selQueryAttrList));
		data.putExtra("FACET_NAME", selectedFacetName);
		data.putExtra("FACET_VALUE", selectedFacetValue);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer screen may already have replaced the instance, so it is cleared only if it still
		// points here.
		if (instance == this) {
			instance = null;
		}
	}
}
