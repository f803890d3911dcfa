/*
 * Builds a JSON search request from the keyword and filters fixed at construction plus per-call
 * bundle values, posts it with GenericPostDataAsyncTaskPost, and forwards the task's start and
 * completion to the GlobalSearchListener. getSearchResult calls buildRequest and takes the target
 * URL from the bundle. The fields never change after construction, so repeated calls with
 * different bundles, such as another pageIndex, reuse the same keyword, facets, queries and
 * attribute lists.
 */
package com.globalsearch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyword search of one entity: posts the keyword, the chosen facet values and query filters, the
 * page and the result and facet attributes to the entity search service
 * (/generic/searchEntityResults, or the bundle's offlineServiceURL) and hands the answer to the
 * listener.
 */
public class GloabalSearch {

	public static final String SEARCH_ENTITY_RESULTS_URL = "/generic/searchEntityResults";
	public static final int DEFAULT_PAGE_SIZE = 20;

	private final String key;
	private final ResultAttribute[] resultAttributes;
	private final List<String> facetAttributes;
	private final HashMap<String, String> selectedFacets;
	private final HashMap<String, String> selectedQueries;
	private final GlobalSearchListener listener;

	public GloabalSearch(String key, ResultAttribute[] resultAttributes, List<String> facetAttributes,
			HashMap<String, String> selectedFacets, HashMap<String, String> selectedQueries,
			List<String> selectedQueryAttributes, GlobalSearchListener listener) {
		this.key = key;
		this.resultAttributes = resultAttributes;
		this.facetAttributes = facetAttributes;
		this.selectedFacets = selectedFacets;
		this.selectedQueries = selectedQueries;
		this.listener = listener;
	}

	/**
	 * Sends the search; showProgress shows the progress dialog while it runs.
	 */
	public void getSearchResult(AppCompatActivity activity, Bundle bundle, boolean showProgress) {
		Bundle request = new Bundle();
		String url = bundle.getString("offlineServiceURL");
		// An absent or empty offlineServiceURL falls back to the default service, so "" gives
		// /generic/searchEntityResults.
		request.putString("URL", url != null && !url.isEmpty() ? url : SEARCH_ENTITY_RESULTS_URL);
		request.putString("postString", buildRequest(bundle));
		// The task's last argument is the opposite of showProgress, so showProgress true is passed
		// as false.
		new GenericPostDataAsyncTaskPost(activity, request, new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {
				listener.onSearchTaskStarted();
			}

			@Override
			public void OnTaskCompleted(MizeResponse result) {
				listener.onSearchTaskCompleted(result);
			}

			@Override
			public void OnTaskInProgress(int percentage) {
			}
		}, !showProgress).execute();
	}

	/**
	 * The search request: entityName, pageIndex, pageSize, the attribute conditions (the keyword
	 * on ATT_SEARCH_NAME or on search_text, each chosen facet and query value, the product filter
	 * and the document types), the result definition and the facet attributes.
	 */
	String buildRequest(Bundle bundle) {
		JsonObject request = new JsonObject();
		request.addProperty("entityName", bundle.getString("entityName"));
		// Missing values default to page 1 and a page size of 20, and they are not range-checked,
		// so 0 or negative values are sent as given.
		request.addProperty("pageIndex", bundle.getInt("pageIndex", 1));
		request.addProperty("pageSize", bundle.getInt("pageSize", DEFAULT_PAGE_SIZE));
		JsonArray attributes = new JsonArray();
		String searchName = bundle.getString("ATT_SEARCH_NAME");
		// The keyword goes under the ATT_SEARCH_NAME attribute when the bundle has one, else under
		// search_text; a null or blank key adds no keyword condition at all.
		addAttribute(attributes, searchName != null ? searchName : "search_text", key, "CONTAINS");
		if (selectedFacets != null) {
			// HashMap iteration order is unspecified, so facet and query conditions come out in no
			// fixed order, and a name present in both maps yields two conditions.
			for (Map.Entry<String, String> facet : selectedFacets.entrySet()) {
				addAttribute(attributes, facet.getKey(), facet.getValue(), "EQ");
			}
		}
		if (selectedQueries != null) {
			for (Map.Entry<String, String> query : selectedQueries.entrySet()) {
				addAttribute(attributes, query.getKey(), query.getValue(), "EQ");
			}
		}
		// Each product filter is added only when its bundle string is present and non-blank; for
		// example brandString " Acme " becomes an EQ condition with value "Acme".
		addAttribute(attributes, "brand_strings", bundle.getString("brandString"), "EQ");
		addAttribute(attributes, "category_strings", bundle.getString("categoryString"), "EQ");
		addAttribute(attributes, "model_strings", bundle.getString("modelString"), "EQ");
		addAttribute(attributes, "productserialnumber_strings", bundle.getString("productserialnumberString"), "EQ");
		// The documentTypes string is sent as a single IN value without being split here.
		addAttribute(attributes, "documentTypes", bundle.getString("documentTypes"), "IN");
		request.add("attributes", attributes);
		Gson gson = new Gson();
		// resultDefn and facetAttrs are left out of the request when their lists are null rather
		// than sent empty.
		if (resultAttributes != null) {
			JsonObject resultDefn = new JsonObject();
			resultDefn.add("attributes", gson.toJsonTree(resultAttributes));
			request.add("resultDefn", resultDefn);
		}
		if (facetAttributes != null) {
			request.add("facetAttrs", gson.toJsonTree(facetAttributes));
		}
		return request.toString();
	}

	private static void addAttribute(JsonArray attributes, String name, String value, String condition) {
		// Null names and null or whitespace-only values are skipped, and kept values are trimmed,
		// so "  " adds nothing and " x " is sent as "x".
		if (name == null || value == null || value.trim().isEmpty()) {
			return;
		}
		JsonObject attribute = new JsonObject();
		attribute.addProperty("name", name);
		attribute.addProperty("value", value.trim());
		attribute.addProperty("condition", condition);
		attributes.add(attribute);
	}
}
