/*
 * Shows knowledge-center search results in a paged list and lets the user filter, open, favourite
 * and download them. onCreateView wires the keyword chips, checkboxes and buttons. It then either
 * reads result and facet attribute definitions from the local helper and searches at once, or
 * fetches them through attributesListener, which starts one of the two getSearchData overloads.
 * Both overloads deliver their response to globalSearchListener1, which merges pages into
 * kcResultList and rebuilds the adapter through makeKCListForAdapter. onScroll asks for the next
 * page as the list end comes into view, and a row tap goes through handleListViewClick to an index
 * page, 3D view, guided list, file download or web view. Fields such as mSearckKey, mPdiPageIndex,
 * resultAttr, facetAttrs and the selected facet maps are shared by all of these callbacks.
 */
package com.selvimex.knowledgecenter.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.attributes.AttributesListener;
import com.globalsearch.GloabalSearch;
import com.globalsearch.GlobalSearchAsyncTaskManager;
import com.globalsearch.GlobalSearchListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.feedbackform.FeedbackFormActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.KCOfflineDataModel;
import com.selvimex.androidutils.webview.KCGuidedListActivity;
import com.selvimex.androidutils.webview.KcGuidedListAsyncTaskPost;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.GetAccessTokenTask;
import com.selvimex.common.GetAccessTokenTaskListener;
import com.selvimex.common.UpdateListener;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.globalsearch.DisplayKeys;
import com.selvimex.domain.globalsearch.Key;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.domain.search.KnowledgeItem;
import com.selvimex.domain.search.KnowledgeItemAdditionalInfo;
import com.selvimex.globalsearch.db.MyDataBaseHelper;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.adapter.KCSearchResultsAdapter;
import com.selvimex.knowledgecenter.adapter.KCSearchResultsDisplayAdapter;
import com.selvimex.knowledgecenter.common.KCResultsListModel;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.common.OfflineSavedDataForDisplay;
import com.selvimex.knowledgecenter.common.WebPageDownLoadListener;
import com.selvimex.knowledgecenter.db.KCDataBaseHelper;
import com.selvimex.knowledgecenter.services.SaveWebPageService;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.offlinedataapi.OfflineDataModel;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productfilter.activity.FilterResultsActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.UserSessionInfo;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Implements OnScrollListener itself, so paging is driven straight from the list's scroll
 * callbacks using the fragment's own page counters.
 */
public class KCGlobalSearchResultsFragment extends Fragment implements OnScrollListener {

	Button buttonFavourite;
	TextView btnRateResults, refineSearchIcon, index_open_icon, txt_sb_img,
			txt_sb_name, imgview_download, bottom_bar_search_icon;
	public Typeface typeFace;
	ProgressBar progbar_download;
	public final int MAX_NO_OF_RESULTS = 10;
	private UserSessionInfo userSessionInfo;
	private boolean isFromGlobalSearch;
	private boolean isproductfilter_productserial_include;
	TextView dummyView;
	EditText searchEditText;
	private boolean hideSummaryValue;
	TextView txt_no_of_records;
	private ArrayList<HomeList> kcResultList;
	HomeList[] searchList;
	/**
	 * Page number sent with the next search. It is reset to 1 for a fresh search and raised by
	 * onScroll before each extra page. After filter results replace the list it is set to 0, which
	 * globalSearchListener1 checks to refresh the refine icon state.
	 */
	protected int mPdiPageIndex = 1;
	/**
	 * Row the list jumps to after a page has been appended; globalSearchListener1 recomputes it
	 * once the list holds more than one page.
	 */
	protected int mFocusedIndex = 0;
	/**
	 * Current keyword text. It is rebuilt from the remaining chips when one is closed, and it is
	 * passed to every search, favourite, filter and feedback call.
	 */
	String mSearckKey;
	boolean isFavourite = true;
	CheckBox hideSummary, hideMetaData;
	List<OfflineDataModel> offlineDataModelList;
	/**
	 * Ids of the records held in the local document store for this entity. isRecordDownloaded
	 * checks membership to flag rows as downloaded, and the adapter's update callback appends
	 * newly saved ids.
	 */
	ArrayList<String> offlineIdsList;
	List<KCOfflineDataModel> offlineList;
	WebPageDownLoadListener downloadListener;
	private KCDataBaseHelper mydbhelper;
	public List<OfflineSavedDataForDisplay> offlinesavedmetadata;
	LinearLayout searchResultContainer;
	FrameLayout ll_polygon;
	/**
	 * Total hit count from the last search response or filter result, forwarded to the filter
	 * screen as TOTAL_COUNT.
	 */
	Long totalNumRecors = 0l;
	/**
	 * Facet and query selections returned by the filter screen. Later GloabalSearch requests
	 * include them, so paging keeps the filter, and whether any of them is non-empty decides the
	 * refine icon colour.
	 */
	HashMap<String, String> selFacetMap = new HashMap<String, String>();;
	HashMap<String, String> selQueryMap = new HashMap<String, String>();;
	ArrayList<String> selQueryAttrList = new ArrayList<String>();;
	String selectedFacetName, selectedFacetValue;
	ListView listViewResults;
	/**
	 * Token texts of the keyword chips, indexed by each chip's view id. A closed chip's slot is
	 * set to null rather than removed, so the ids of the remaining chips still point at the right
	 * slots.
	 */
	String[] splitted = null;
	View bottomBar;
	private MyDataBaseHelper myGSdbhelper;
	KCSearchResultsAdapter globalSearchResultsAdapter;
	KCSearchResultsDisplayAdapter globalSearchResultsDisplayAdapter;
	String status = null;
	public List<KCResultsListModel> kcObjectsList;
	private HashMap<String, String> labelsMap;
	/**
	 * Result attribute definitions used for row labels, catalog lookups and search requests;
	 * filled from the local helper or from the attributes response.
	 */
	ResultAttribute[] resultAttr;
	List<String> facetAttrs;
	SaveWebPageService mService;
	boolean mBound = false;
	/**
	 * Becomes true once filter results come back, which switches onScroll to the branch that sends
	 * the selected facet name and value with each page request.
	 */
	boolean isFrmFacetSearch = false;
	/**
	 * masterId and docTitle are overwritten from the tapped row's attributes in
	 * handleListViewClick and later copied into the web view and 3D bundles.
	 */
	String masterId = null;
	String documentTypes = null;
	String docTitle = null;
	Bundle extras;
	ActionBar actionBar;

	/**
	 * Builds the screen in one pass and starts the first data load. Order matters: extras must be
	 * taken from the arguments before the bottom-bar check reads it, and mydbhelper must be set
	 * before the attribute checks near the end decide between a cached search and an attributes
	 * fetch.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.kc_global_search_results_layout, container, false);

		// Icon font used by every glyph-style button in this view; it is loaded again on each view
		// creation.
		typeFace = Typeface.createFromAsset(KnowledgeCenterSpecs.getInstance()
				.getActivityInstance().getAssets(), "fonts/ccmize.ttf");
		// The database helper comes from the hosting activity's static instance, so that activity
		// must already be created when this view is built.
		mydbhelper = GlobalSearchResultDisplayActivity.getInstance()
				.getMyDBHelper();
		searchResultContainer = (LinearLayout) rootView
				.findViewById(R.id.searchResultContainer);
		txt_no_of_records = (TextView) rootView
				.findViewById(R.id.txt_no_of_records);
		hideSummary = (CheckBox) rootView.findViewById(R.id.hideSummary);
		hideMetaData = (CheckBox) rootView.findViewById(R.id.hideMetaData);
		index_open_icon = (TextView) rootView
				.findViewById(R.id.kc_index_open_icon);
		index_open_icon.setTypeface(typeFace);
		bottom_bar_search_icon = (TextView) rootView
				.findViewById(R.id.kc_bottom_bar_search_icon);
		bottom_bar_search_icon.setTypeface(typeFace);
		bottomBar = (View) rootView.findViewById(R.id.bottomBar);
		ll_polygon = (FrameLayout) rootView.findViewById(R.id.ll_polygon);
		// Goes back, then applies a slide animation only if the fragment is still attached,
		// because the back press may finish the activity and leave getActivity returning null.
		index_open_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				if (getActivity() != null) {
					getActivity().overridePendingTransition(
							R.anim.slide_from_left, R.anim.slide_to_right);
				}

			}
		});
		// Gathers the id of every stored document under this entity's store name, so rows can be
		// marked as downloaded by a simple list lookup; documents without an id property are
		// skipped.
		String sbName = CouchbaseHandler.getInstance().getSBNameFromEntityName(
				KnowledgeCenterSpecs.getInstance().getEntiityName());
		List<com.couchbase.lite.Document> documents = CouchbaseHandler.getInstance()
				.getSBDocuments(sbName);
		offlineIdsList = new ArrayList<String>();
		if (documents != null && !documents.isEmpty()) {
			for (com.couchbase.lite.Document document : documents) {

				if (document != null && document.getProperty("id") != null) {
					offlineIdsList.add(String.valueOf(document
							.getProperty("id")));
				}
			}
		}

		index_open_icon.setTextColor(getResources().getColor(
				R.color.bottom_bar_disable_color));
		bottom_bar_search_icon.setTextColor(getResources().getColor(
				R.color.bottom_bar_selected_color));

		bottom_bar_search_icon.setSelected(true);
		// Loads the recent items saved for the offline knowledge store.
		offlineDataModelList = new OfflineDataHelper().getRecentsForSB(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"Knowledge_offline");
		SharedPreferences pref = KnowledgeCenterSpecs.getInstance()
				.getActivityInstance().getSharedPreferences("USER_PREF",
						Context.MODE_PRIVATE);
		boolean isChecked = pref.getBoolean("IS_HIDE_SUMMARY",

		false);

		boolean isCheckedMETA_DATA = pref.getBoolean("IS_HIDE_META_DATA",
				false);

		// The first client flag re-reads the same key with the same default false, so it yields
		// the same value; the second flag uses default true, so for that client the summary starts
		// hidden until the user saves a choice.
		isChecked = AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"FEATURE_AGCO_CLIENT") ? pref.getBoolean("IS_HIDE_SUMMARY",
				false) : isChecked;
		isChecked = AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"FEATURE_ELECTROLUX_CLIENT") ? pref.getBoolean(
				"IS_HIDE_SUMMARY", true) : isChecked;

		// The checked state is set before the listener is attached, so restoring the saved value
		// does not write the preference back or touch the adapter.
		hideSummary.setChecked(isChecked);
		hideSummary
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CommonUtilities
								.getInstance()
								.savePreference(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance(),
										"IS_HIDE_SUMMARY",
										isChecked);
						// The adapter exists once results arrive; it reads the saved preference
						// when it is created.
						if (globalSearchResultsAdapter != null)
							globalSearchResultsAdapter
									.updateShowSummary(isChecked);
						// listViewResults is assigned further down in onCreateView, but the user
						// can only toggle after the view is built, so it is set by the time this
						// runs.
						listViewResults.invalidate();
					}
				});

		// Same pattern as the summary box: restore first, then attach the listener that saves
		// IS_HIDE_META_DATA and tells the adapter.
		hideMetaData.setChecked(isCheckedMETA_DATA);
		hideMetaData
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CommonUtilities
								.getInstance()
								.savePreference(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance(),
										"IS_HIDE_META_DATA",
										isChecked);
						if (globalSearchResultsAdapter != null)
							globalSearchResultsAdapter
									.updateShowMetadata(isChecked);
						listViewResults.invalidate();
					}
				});

		refineSearchIcon = (TextView) rootView
				.findViewById(R.id.txt_refine_search_icon);
		refineSearchIcon.setTypeface(typeFace);
		// A client feature flag swaps the refine glyph for a filter glyph.
		if (AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"FEATURE_AGCO_CLIENT")) {
			refineSearchIcon.setText(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getString(R.string.KC_SEARCH_RESULTS_FILTER_IMAGE));
		}

		btnRateResults = (TextView) rootView
				.findViewById(R.id.btnRateResults);
		// Paging and filter state are reset on every view creation, so a recreated view starts
		// from page 1 with no facet search active.
		isFrmFacetSearch = false;
		mPdiPageIndex = 1;
		btnRateResults.setTypeface(typeFace);
		mSearckKey = "";
		// Arguments hold the keyword, the origin flag and an int favourite flag where only the
		// value 1 means favourite.
		if (getArguments() != null) {
			extras = getArguments();
			mSearckKey = getArguments().getString("search_text");
			isFromGlobalSearch = getArguments().getBoolean(
					"isFromGlobalSearch");
			int favFlag = getArguments().getInt("isFavourite");
			if (favFlag == 1) {
				isFavourite = true;
			} else {
				isFavourite = false;
			}
			// The global-search helper is created only for global-search launches, and the
			// favourite toggle uses it only in that case.
			if (isFromGlobalSearch) {
				myGSdbhelper = new MyDataBaseHelper(getActivity());
			}
		}

		listViewResults = (ListView) rootView
				.findViewById(R.id.listViewResults);
		// The bottom bar shows only when the summary start-up feature is on, the item source is
		// operator or workshop manuals, and the screen was not opened from work items.
		if (!extras.getBoolean("IS_IT_FROM_WORK_ITEMS", false)
				&& AccessControlManager.getInstance().isFeatureIncluded(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(),
						"KC_SUMMERY_START_UP")
				&& (KnowledgeCenterSpecs.getInstance().getItemSrc()
						.equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs
						.getInstance().getItemSrc()
						.equalsIgnoreCase("SB_WORKSHOPMANUALS"))) {

			bottomBar.setVisibility(View.VISIBLE);

		} else {

			bottomBar.setVisibility(View.GONE);
		}

		txt_sb_name = (TextView) rootView.findViewById(R.id.txt_sb_name);

		txt_sb_img = (TextView) rootView.findViewById(R.id.txt_sb_img);
		txt_sb_img.setTypeface(typeFace);

		// Falls back to a fixed English title when no localized label exists.
		if (LocalizationHelper.getInstance().getLabelDisplayValue(
				"KNOWLEDGE_CNTR") != null) {
			txt_sb_name.setText(LocalizationHelper.getInstance()
					.getLabelDisplayValue("KNOWLEDGE_CNTR"));
		} else {
			txt_sb_name.setText("Knowledge Center");
		}
		// The back arrow, search field, dummy view, clear and favourite buttons all come from the
		// action bar's custom view, so that view must contain these ids.
		actionBar = GlobalSearchResultDisplayActivity.getInstance()
				.getSupportActionBar();
		Button backArrow = (Button) actionBar.getCustomView().findViewById(
				R.id.back_arrow);

		searchEditText = (EditText) actionBar.getCustomView().findViewById(
				R.id.searchfield);
		dummyView = (TextView) actionBar.getCustomView().findViewById(
				R.id.dummyView);

		searchEditText.setTextColor(getResources().getColor(
				R.color.search_edittext_color));

		Button btnClear = (Button) actionBar.getCustomView().findViewById(
				R.id.button_clear_txt);

		backArrow.setTextColor(getResources().getColor(
				R.color.action_bar_back_arrow_color));
		btnClear.setTextColor(getResources().getColor(
				R.color.action_bar_clear_text_color));

		// The clear button is only revealed when a keyword exists; otherwise it keeps its layout
		// visibility.
		if (!mSearckKey.isEmpty()) {
			btnClear.setVisibility(View.VISIBLE);
		}
		// The refine icon is highlighted if any facet, query or query attribute selection is held;
		// these collections are freshly created here, so on first load the icon is gray.
		if (selFacetMap != null && selFacetMap.size() > 0) {
			refineSearchIcon.setTextColor(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getColor(R.color.CC_selected_tab_Color));
		} else if (selQueryMap != null && selQueryMap.size() > 0) {
			refineSearchIcon.setTextColor(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getColor(R.color.CC_selected_tab_Color));
		} else if (selQueryAttrList != null && selQueryAttrList.size() > 0) {
			refineSearchIcon.setTextColor(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getColor(R.color.CC_selected_tab_Color));
		} else {
			refineSearchIcon.setTextColor(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getColor(R.color.gray));
		}
		// Opening the filter needs at least one result, plus either loaded facet attributes or
		// facets on the first row; otherwise a toast is shown. All filter state is passed as JSON,
		// and the result comes back through onActivityResult under request code 2448.
		refineSearchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isfacetPresentInResult = false;
				if (kcResultList == null || kcResultList.isEmpty()) {
					Toast.makeText(getActivity(), " Cannot load Filter !",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (kcResultList.get(0).getFacets() != null
						&& kcResultList.get(0).getFacets().length > 0) {
					isfacetPresentInResult = true;
				}
				if ((facetAttrs == null || facetAttrs.size() <= 0)
						&& !isfacetPresentInResult) {

					Toast.makeText(getActivity(), " Cannot load Filter !",
							Toast.LENGTH_SHORT).show();

					return;
				}

				Intent startFilterResultsIntent = new Intent(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(),
						FilterResultsActivity.class);
				startFilterResultsIntent.putExtra("FACET_RES_JSON", new Gson()
						.toJson(kcResultList.get(0).getFacets()).toString());
				startFilterResultsIntent.putExtra("SEARCH_KEY", mSearckKey);
				startFilterResultsIntent.putExtra("RESULT_ATTR_ARRAY",
						new Gson().toJson(resultAttr));
				startFilterResultsIntent.putExtra("FACET_ATTR_ARRAY",
						new Gson().toJson(facetAttrs));
				startFilterResultsIntent.putExtra("KEY_WORD", mSearckKey);
				startFilterResultsIntent.putExtra("SEL_FACET_MAP", new Gson()
						.toJson(selFacetMap));
				startFilterResultsIntent.putExtra("SEL_QUERY_MAP", new Gson()
						.toJson(selQueryMap));
				startFilterResultsIntent.putExtra("SEL_QUERY_ATTR_LIST",
						new Gson().toJson(selQueryAttrList));
				startFilterResultsIntent.putExtra("TOTAL_COUNT", ""
						+ totalNumRecors);
				startFilterResultsIntent.putExtra("ZEROTH_HOME_LIST",
						new Gson().toJson(kcResultList.get(0)));
				startFilterResultsIntent.putExtra("ENTITY_NAME",
						KnowledgeCenterSpecs.getInstance().getEntiityName());
				// For guest use with the locator feature, one client check adds two extras that
				// tell the filter screen to use entity results without login.
				if (!CommonUtilities.getInstance().isLogeedin(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance())
						&& AccessControlManager
								.getInstance()
								.isFeatureIncluded(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance(),
										"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN"))
				{
					if(Utils.getInstance().isAClient("KEA"))
					{
						startFilterResultsIntent.putExtra("isSearchEntityResults", true);
						startFilterResultsIntent.putExtra("isNotLogedIn", true);
					}

				}
				startActivityForResult(startFilterResultsIntent, 2448);

			}
		});

		buttonFavourite = (Button) actionBar.getCustomView().findViewById(
				R.id.button_favourite);
		// mainLayout hosts the keyword chips. With a keyword it takes 0.8 of the row weight beside
		// the favourite button; without one it is hidden and the dummy view is shown instead.
		final LinearLayout mainLayout = (LinearLayout) actionBar
				.getCustomView().findViewById(
						R.id.layout_dynamic_keywords_display);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		searchEditText.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);

		CXBranding.getInstance().setDynamicLayoutBGColor(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				mainLayout);

		buttonFavourite.setTypeface(typeFace);

		if (mSearckKey != null && !mSearckKey.isEmpty()) {
			dummyView.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			buttonFavourite.setVisibility(View.VISIBLE);
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 0.8f));

		} else {
			dummyView.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
			buttonFavourite.setVisibility(View.GONE);
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));

		}

		// The favourite glyph and colour reflect the flag read from the arguments.
		if (isFavourite) {
			buttonFavourite.setText(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getString(R.string.KC_ICON_FAVOURITE));
			buttonFavourite
					.setTextColor(KnowledgeCenterSpecs.getInstance()
							.getActivityInstance().getResources()
							.getColor(R.color.favorite_icon_selected_color));
		} else {
			buttonFavourite.setText(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getString(R.string.KC_ICON_NOT_FAVOURITE));
			buttonFavourite.setTextColor(KnowledgeCenterSpecs.getInstance()
					.getActivityInstance().getResources()
					.getColor(R.color.favorite_icon_color));
		}

		// Flips the glyph, stores the new state in the knowledge-center helper through
		// setFavourite and, for global-search launches, also in the global-search helper under the
		// fixed category name.
		buttonFavourite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				if (isFavourite) {
					buttonFavourite.setText(KnowledgeCenterSpecs
							.getInstance().getActivityInstance()
							.getResources()
							.getString(R.string.KC_ICON_NOT_FAVOURITE));
					buttonFavourite.setTextColor(KnowledgeCenterSpecs
							.getInstance()
							.getActivityInstance()
							.getResources()
							.getColor(R.color.favorite_icon_color));
					setFavourite(false);
					if (isFromGlobalSearch) {
						myGSdbhelper.setFavourite(mSearckKey,
								"Knowledge Center", 0);
					}
				} else {
					buttonFavourite.setText(KnowledgeCenterSpecs
							.getInstance().getActivityInstance()
							.getResources()
							.getString(R.string.KC_ICON_FAVOURITE));
					buttonFavourite.setTextColor(KnowledgeCenterSpecs
							.getInstance()
							.getActivityInstance()
							.getResources()
							.getColor(R.color.favorite_icon_selected_color));
					setFavourite(true);
					if (isFromGlobalSearch) {
						myGSdbhelper.setFavourite(mSearckKey,
								"Knowledge Center", 1);
					}
				}
			}
		});

		HorizontalScrollView scrollView = new HorizontalScrollView(

		KnowledgeCenterSpecs.getInstance().getActivityInstance());
		scrollView.setHorizontalScrollBarEnabled(false);

		final LinearLayout uiLinear = new LinearLayout(

		KnowledgeCenterSpecs.getInstance().getActivityInstance());

		// Tokenizing: a client flag keeps the whole keyword as one chip, a keyword with quotes
		// goes through the shared tokenizer, and any other keyword is split on runs of whitespace,
		// so "pump  seal" gives two chips.
		if (mSearckKey != null && !mSearckKey.isEmpty()) {

			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"FEATURE_TRIMBLE_CLIENT")) {
				splitted = new String[1];
				splitted[0] = mSearckKey;
			} else if (mSearckKey.contains("\"")) {
				splitted = CommonUtilities.getInstance()
						.getSearchKeyTokensArray(mSearckKey);

			} else {
				splitted = mSearckKey.split("\\s+");
			}
			// One chip is made per token, and setId(i) ties the chip to its slot in splitted so
			// the close handler can find it.
			for (int i = 0; i < splitted.length; i++) {

				final LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(

				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				layoutLayoutParams.setMargins(5, 0, 20, 0);

				final LinearLayout layout = new LinearLayout(

				KnowledgeCenterSpecs.getInstance().getActivityInstance());
				layout.setId(i);
				layout.setLayoutParams(layoutLayoutParams);
				layout.setBackgroundColor(getResources().getColor(
						R.color.search_keyword_bg_color));

				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setPadding(5, 5, 5, 5);
				layout.setBackgroundResource(R.drawable.kc_round_corner_global_search);

				CXBranding.getInstance().setDynamicKeyWordsBGColor(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(), layout);

				final LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textViewLayoutParams.setMargins(10, 5, 5, 5);

				final TextView textView = new TextView(

				KnowledgeCenterSpecs.getInstance().getActivityInstance());
				textView.setText(splitted[i]);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(KnowledgeCenterSpecs.getInstance()
						.getActivityInstance().getResources()
						.getColor(R.color.search_keyword_color));
				CXBranding.getInstance().setDynamicKeyWordsTextColor(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(), textView);
				textView.setLayoutParams(textViewLayoutParams);

				TextView iconTextView = new TextView(

				KnowledgeCenterSpecs.getInstance().getActivityInstance());
				iconTextView.setText(KnowledgeCenterSpecs
						.getInstance()
						.getActivityInstance()
						.getResources()
						.getString(
								R.string.KC_ICON_CLOSE_CIRCLE));
				iconTextView.setTextColor(KnowledgeCenterSpecs.getInstance()
						.getActivityInstance().getResources()
						.getColor(R.color.gray));
				iconTextView.setTypeface(typeFace);
				iconTextView
						.setTextColor(KnowledgeCenterSpecs.getInstance()
								.getActivityInstance().getResources()
								.getColor(R.color.search_keyword_cross_color));
				CXBranding.getInstance().setDynamicKeyWordsTextColor(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(), iconTextView);

				iconTextView.setGravity(Gravity.CENTER);

				iconTextView.setLayoutParams(textViewLayoutParams);

				// Closing a chip removes its token from the keyword and either searches again or
				// leaves the results screen when no chip remains.
				OnClickListener listener2 = new OnClickListener() {
					@Override
					public void onClick(final View v) {

						// Clears the product-filter and quick-search flags so the next keyword
						// screen treats the search as a new edit.
						extras.putBoolean("PRODUCTFILTER_DONE", false);
						extras.putBoolean("IS_QUICK_SEARCH", false);
						splitted[layout.getId()] = null;

						uiLinear.removeView(layout);
						mSearckKey = "";
						// The keyword is rebuilt from the non-null slots with a leading space
						// before each, for example closing chip 1 of pump, seal, kit gives " pump
						// kit", which is trimmed below.
						for (int i = 0; i < splitted.length; i++) {
							if (splitted[i] != null) {
								mSearckKey += " " + splitted[i];
							}

						}
						// With no chips left there is nothing to search, so the user is sent back
						// to keyword entry.
						if (uiLinear.getChildCount() == 0) {

							// The finally block finishes this activity even if starting the
							// global-search screen throws.
							if (isFromGlobalSearch) {

								try {
									// Create the result Intent and start
									// the
									// internal activity
									Intent intent = new Intent(
											getActivity(),
											com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("type_of_search",
											"global_search");
									intent.putExtras(bundle);
									startActivity(intent);
								} finally {
									getActivity().finish();
								}
							} else {

								// In the knowledge-center flow the keyword fragment replaces this
								// one inside the same container, reusing the current extras.
								searchEditText.setText("");
								mainLayout.setVisibility(View.GONE);
								dummyView.setVisibility(View.GONE);
								KCSearchKeyWordsFragment fragment = new KCSearchKeyWordsFragment();
								fragment.setArguments(extras);
								getFragmentManager()
										.beginTransaction()

										.replace(R.id.display_result, fragment)
										.commit();
							}
						} else {
							// The favourite state is looked up for the new keyword; a keyword not
							// yet stored is saved with flag 0, so it shows as not favourite.
							if (mSearckKey != null && !mSearckKey.isEmpty()) {
								mSearckKey = mSearckKey.trim();
								int isFav = 0;
								if (mydbhelper.isExist(mSearckKey)) {

									isFav = mydbhelper
											.isFavourite(mSearckKey);
								} else {
									mydbhelper.saveKeyWord(
											mSearckKey.trim(), isFav);
								}
								if (isFav == 0) {
									isFavourite = false;
									buttonFavourite.setText(KnowledgeCenterSpecs.getInstance()
											.getActivityInstance().getResources()
											.getString(R.string.KC_ICON_NOT_FAVOURITE));
									buttonFavourite.setTextColor(KnowledgeCenterSpecs
											.getInstance().getActivityInstance()
											.getResources()
											.getColor(R.color.favorite_icon_color));
								} else {
									isFavourite = true;
									buttonFavourite.setText(KnowledgeCenterSpecs.getInstance()
											.getActivityInstance().getResources()
											.getString(R.string.KC_ICON_FAVOURITE));
									buttonFavourite.setTextColor(KnowledgeCenterSpecs
											.getInstance().getActivityInstance()
											.getResources()
											.getColor(R.color.favorite_icon_selected_color));
								}
							}
							// A changed keyword always starts again from page 1.
							mPdiPageIndex = 1;
							getSearchData();
						}
					}

				};

				iconTextView.setOnClickListener(listener2);
				layout.addView(textView);
				layout.addView(iconTextView);

				// Tapping a chip body, not its close icon, opens editing with the whole keyword
				// rather than a single token.
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (isFromGlobalSearch) {

							try {
								// Create the result Intent and start
								// the
								// internal activity
								Intent intent = new Intent(
										getActivity(),
										com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("type_of_search",
										"global_search");
								bundle.putString("mSearckKey", mSearckKey);
								intent.putExtras(bundle);
								startActivity(intent);
							} finally {
								getActivity().finish();
							}
						} else {

							searchEditText.setText(mSearckKey);
							searchEditText.setSelection(mSearckKey.length());

							mainLayout.setVisibility(View.GONE);
							dummyView.setVisibility(View.GONE);
							KCSearchKeyWordsFragment fragment = new KCSearchKeyWordsFragment();
							extras.putBoolean("IS_QUICK_SEARCH",
									false);
							extras.putBoolean("IS_QUICK_SEARCH",
									false);
							fragment.setArguments(extras);
							getFragmentManager().beginTransaction()

							.replace(R.id.display_result, fragment)
									.commit();
						}
					}
				});

				uiLinear.addView(layout);
			}

			uiLinear.setGravity(Gravity.CENTER_VERTICAL);
			scrollView.addView(uiLinear);
			mainLayout.addView(scrollView);

		} else {

			// With no keyword, a padded empty layout keeps the action bar height.
			final LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutLayoutParams.setMargins(0, 0, 0, 0);

			final LinearLayout layout = new LinearLayout(
					KnowledgeCenterSpecs.getInstance().getActivityInstance());

			layout.setLayoutParams(layoutLayoutParams);

			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(35, 35, 35, 35);
			uiLinear.addView(layout);
			uiLinear.setGravity(Gravity.CENTER_VERTICAL);
			mainLayout.addView(uiLinear);

		}
		// Tapping the keyword area outside the chips does the same as tapping a chip, and also
		// clears the product-filter and quick-search flags first.
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isFromGlobalSearch) {

					try {
						// Create the result Intent and start the internal
						// activity
						Intent intent = new Intent(
								getActivity(),
								com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type_of_search", "global_search");
						bundle.putString("mSearckKey", mSearckKey);
						intent.putExtras(bundle);
						startActivity(intent);
					} finally {
						getActivity().finish();
					}
				} else {
					extras.putBoolean("PRODUCTFILTER_DONE", false);
					extras.putBoolean("IS_QUICK_SEARCH", false);

					if (mSearckKey != null) {
						searchEditText.setText(mSearckKey);
						searchEditText.setSelection(mSearckKey.length());
					}

					mainLayout.setVisibility(View.GONE);
					dummyView.setVisibility(View.GONE);
					KCSearchKeyWordsFragment fragment = new KCSearchKeyWordsFragment();
					fragment.setArguments(extras);
					getFragmentManager().beginTransaction()

					.replace(R.id.display_result, fragment).commit();
				}
			}
		});
		// The dummy view is shown when there is no keyword and offers the same path into keyword
		// editing.
		dummyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isFromGlobalSearch) {

					try {

						Intent intent = new Intent(
								getActivity(),
								com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type_of_search", "global_search");
						bundle.putString("mSearckKey", mSearckKey);
						intent.putExtras(bundle);
						startActivity(intent);
					} finally {
						getActivity().finish();
					}
				} else {
					extras.putBoolean("PRODUCTFILTER_DONE", false);
					extras.putBoolean("IS_QUICK_SEARCH", false);

					if (mSearckKey != null) {
						searchEditText.setText(mSearckKey);
						searchEditText.setSelection(mSearckKey.length());
					}

					mainLayout.setVisibility(View.GONE);
					dummyView.setVisibility(View.GONE);
					KCSearchKeyWordsFragment fragment = new KCSearchKeyWordsFragment();
					fragment.setArguments(extras);
					getFragmentManager().beginTransaction()

					.replace(R.id.display_result, fragment).commit();
				}
			}
		});

		backArrow.setTypeface(typeFace);

		btnClear.setTypeface(typeFace);
		// Clearing empties the field and returns to the keyword fragment with quick search turned
		// off.
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				searchEditText.setText("");

				mainLayout.setVisibility(View.GONE);

				dummyView.setVisibility(View.GONE);

				KCSearchKeyWordsFragment fragment = new KCSearchKeyWordsFragment();
				extras.putBoolean("IS_QUICK_SEARCH", false);
				fragment.setArguments(extras);
				getFragmentManager().beginTransaction()

				.replace(R.id.display_result, fragment).commit();

			}
		});
		// The global filter model is reset before the activity closes, so the next search does not
		// inherit the current filter.
		backArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				GlobalFilterDetails.getInstance().setGlobalFilterModel(null);

				KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.finish();

			}

		});

		// The feedback form is opened with the keyword; request code 9001 lets onActivityResult
		// hide this button after a submission.
		btnRateResults.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle postExtras = new Bundle();
				postExtras.putString("SEARCH_KEYWORD", mSearckKey);
				Intent intent = new Intent(KnowledgeCenterSpecs.getInstance()
						.getActivityInstance(), FeedbackFormActivity.class);
				intent.putExtras(postExtras);
				startActivityForResult(intent, 9001);

			}
		});

		// Any editor action runs a page-1 search with the field text; returning false leaves the
		// action to the default handling as well.
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				mSearckKey = searchEditText.getText().toString();
				mPdiPageIndex = 1;
				getSearchData();
				return false;
			}

			
		});

		// If no client flag blocks it and both result and facet attributes are cached for the
		// entity, they are loaded and the search starts at once; otherwise the attributes are
		// fetched first and attributesListener starts the search.
		if (getArguments() != null) {
			if (!AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"FEATURE_AGCO_CLIENT")
					&& mydbhelper.isEntityDefAttributesSaved(
							KnowledgeCenterSpecs.getInstance()
									.getEntiityName())
					&& mydbhelper.isFacetAttrSaved(KnowledgeCenterSpecs
							.getInstance().getEntiityName())) {
				resultAttr = mydbhelper
						.getResultDefAttributes(KnowledgeCenterSpecs
								.getInstance().getEntiityName());
				facetAttrs = mydbhelper.getFacetAttributes(KnowledgeCenterSpecs
						.getInstance().getEntiityName());

				if (AccessControlManager.getInstance().isFeatureIncluded(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(),
						"KC_SUMMERY_START_UP")
						&& (KnowledgeCenterSpecs.getInstance().getItemSrc()
								.equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs
								.getInstance().getItemSrc()
								.equalsIgnoreCase("SB_WORKSHOPMANUALS"))
						&& !extras.getBoolean("IS_IT_FROM_WORK_ITEMS", false)) {

					// In the manual summary mode the search uses the prebuilt request JSON from
					// the search_request extra instead of the keyword.
					getSearchData(extras.get("search_request").toString());

				} else {
					getSearchData();
				}

			} else {
				
				// Guests fetch attributes too: with the locator feature and no matching client
				// check, the entity comes from the properties file and the guest entity-definition
				// URL is used.
				if(!CommonUtilities.getInstance().isLogeedin(KnowledgeCenterSpecs
		                                                 .getInstance().getActivityInstance()))
				{
					com.attributes.Attributes attObject = new com.attributes.Attributes(attributesListener);
					Bundle atrBundle = new Bundle();
					if (AccessControlManager
							.getInstance()
							.isFeatureIncluded(
									KnowledgeCenterSpecs.getInstance()
											.getActivityInstance(),
									"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")
							&& !Utils.getInstance().isAClient("KEA")) {
						atrBundle.putString("entityName", CommonUtilities.getInstance()
								.getPropertyValueFromProperties(
										KnowledgeCenterSpecs.getInstance().getMainActivityInstance(),
										"knowledge_entity_type.properties", 
										"searchentity"));
						atrBundle.putBoolean("with_out_login", true);
						atrBundle.putString("with_out_login_entity_url", "/generic/entityDefinition");
					}
					else{
						atrBundle.putString("entityName", KnowledgeCenterSpecs
								.getInstance().getEntiityName());
						atrBundle.putBoolean("with_out_login", false);
						if(Utils.getInstance().isAClient("KEA")){
							atrBundle.putBoolean("useEntityDefination", true);
						}
					} 
				    attObject.getAttributes(KnowledgeCenterSpecs.getInstance()
	                        		.getActivityInstance(), atrBundle);
					
					
		    		
				}else if (ConnectionManager.getInstance().isInternetAvailable(
						KnowledgeCenterSpecs.getInstance().getActivityInstance())) {
					com.attributes.Attributes attObject = new com.attributes.Attributes(attributesListener);
					Bundle atrBundle = new Bundle();
					atrBundle.putString("entityName", KnowledgeCenterSpecs
							.getInstance().getEntiityName());
					attObject.getAttributes(KnowledgeCenterSpecs.getInstance()
							.getActivityInstance(), atrBundle);

				} else {

					showNoInternetConnectionDialog();

				}
			}
		}

		// The fragment itself is the scroll listener that drives paging.
		listViewResults.setOnScrollListener(this);

		listViewResults
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long arg) {
						handleListViewClick(view, position);

					}
				});

		// The refine icon is hidden without the refine-search feature, and also in summary
		// start-up mode for manual and guided-solution sources.
		if (!AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"FEATURE_REFINE_SEARCH")) {
			refineSearchIcon.setVisibility(View.GONE);
		}
		if (AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"KC_SUMMERY_START_UP")
				&& (KnowledgeCenterSpecs.getInstance().getItemSrc()
						.equalsIgnoreCase("SB_OPERATORMANUALS")
						|| KnowledgeCenterSpecs.getInstance().getItemSrc()
								.equalsIgnoreCase("SB_WORKSHOPMANUALS") || KnowledgeCenterSpecs
						.getInstance().getItemSrc()
						.equalsIgnoreCase("SB_GUIDED_SOLUTIONS"))
				&& !extras.getBoolean("IS_IT_FROM_WORK_ITEMS", false)) {

			refineSearchIcon.setVisibility(View.GONE);

		}

		if (AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"KC_SUMMERY_START_UP")
				&& !extras.getBoolean("IS_IT_FROM_WORK_ITEMS", false)
				&& (KnowledgeCenterSpecs.getInstance().getItemSrc()
						.equalsIgnoreCase("SB_OPERATORMANUALS")
						|| KnowledgeCenterSpecs.getInstance().getItemSrc()
								.equalsIgnoreCase("SB_WORKSHOPMANUALS") || KnowledgeCenterSpecs
						.getInstance().getItemSrc()
						.equalsIgnoreCase("SB_GUIDED_SOLUTIONS"))) {

			btnRateResults.setVisibility(View.GONE);

		} 	
		
		// One client flag always hides the rate button, and for its service manuals also hides the
		// refine icon.
		if (AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"FEATURE_ELECTROLUX_CLIENT")) {

			btnRateResults.setVisibility(View.GONE);
			if(KnowledgeCenterSpecs.getInstance().getItemSrc()
							.equalsIgnoreCase("SB_SERVICE_MANUALS"))
			{
				
            refineSearchIcon.setVisibility(View.GONE);	
}
		} 		
		// The download listener registered here is removed again in onDestroyView.
		displayLocaleLabels(rootView);
		adddownloadPageListener();
		
		return rootView;
	}
	/**
	 * Read by AsynkTaskClass when it downloads a file; handleTopic sets it before starting that
	 * task. handleListViewClick declares a local of the same name, so its assignments do not reach
	 * this field.
	 */
	private String  selected_accessUrl = "";
	private String selected_contentType = null;
	/**
	 * Turns a row tap into an action. It reads the row's attributes, then routes by
	 * indexProcessType first and documentTypes second; a row with neither does nothing.
	 */
	private void handleListViewClick(final View view, int position) {
		final TextView summeryTextView = (TextView) view
				.findViewById(R.id.kcResultSummary);
		final TextView resultTextview = (TextView) view
				.findViewById(R.id.kcResultDetails);
		final TextView mainTitle = (TextView) view
				.findViewById(R.id.kcResultTitle);

		final HomeList itemSelected = kcResultList.get(position);
		Attributes[] attDatas = itemSelected.getAttributes();
		String indexProcess = null;
		String getDocumentTypes = null;
		String selected_id = null;
		String selected_accessUrl = null;
		String selected_contentType = null;
		String sourceType = null;
		// Attributes are scanned once and a later duplicate name overwrites an earlier one.
		// masterId and docTitle are stored in fields so the later bundles can read them.
		for (int k = 0; k < attDatas.length; k++) {
			switch (attDatas[k].getName()) {
			case "accessURL":
				selected_accessUrl = attDatas[k].getValue();
				break;
			case "contentType":
				selected_contentType = attDatas[k].getValue();
				break;
			case "source":
				sourceType = attDatas[k].getValue();
				break;
			case "master_Id":
				masterId = attDatas[k].getValue();
				selected_id = attDatas[k].getValue();
				break;

			case "documentTypes":
				getDocumentTypes = attDatas[k].getValue();
				break;
			case "title":
				docTitle = attDatas[k].getValue();
				break;
			case "indexProcessType":
				indexProcess = attDatas[k].getValue();
				break;

			default:
				break;
			}
		}
		// Book opens the index page, 3DView opens the 3D path, and any other index type first
		// fetches the full record to get its access URL.
		if (indexProcess != null) {
			if (indexProcess.equalsIgnoreCase("Book")) {

				getIndexHtml(masterId);
				return;
			} else if (indexProcess.equalsIgnoreCase("3DView")) {

				getIndexHtml(masterId, indexProcess);
				return;
			} else {
				// Copies into final locals so the anonymous listener below can capture them.
				final String finalContentType = selected_contentType;
				final String finalId = selected_id;
				final String finalSourceType = sourceType;
				final HomeList finalItemSelected = itemSelected;
				AsyncTaskListener listener = new AsyncTaskListener() {

					@Override
					public void OnTaskStarted() {

					}

					@Override
					public void OnTaskInProgress(int percentage) {

					}

					@Override
					public void OnTaskCompleted(final MizeResponse response) {
						// Only a SUCCESS response with items is used; any other response is
						// ignored without a message.
						if (response != null && response.getMeta() != null
								&& response.getMeta().getStatus() != null
								&& response.getMeta().getStatus()
										.equalsIgnoreCase("SUCCESS")
								&& response.getItems() != null) {
							KnowledgeItem[] getKCDataList = Utils.getInstance()
									.getGson().fromJson(

											Utils.getInstance().getGson()
													.toJson(response.getItems()),
											KnowledgeItem[].class);

							// For guests with the locator feature the retrieve path in the access
							// URL is replaced by the guest retrieve path, and a URL without that
							// segment opens nothing; other users open the access URL unchanged.
							if (getKCDataList != null
									&& getKCDataList.length > 0
									&& getKCDataList[0] != null
									&& getKCDataList[0].getAccessUrl() != null) {

								if (!CommonUtilities.getInstance().isLogeedin(KnowledgeCenterSpecs
                                        .getInstance().getActivityInstance())
										&& AccessControlManager
												.getInstance()
												.isFeatureIncluded(
														KnowledgeCenterSpecs
																.getInstance()
																.getActivityInstance(),
														"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {

									if (getKCDataList[0].getAccessUrl()
											.contains("s3/retrieve")) {

										String url = getKCDataList[0]
												.getAccessUrl()
												.replace("s3/retrieve",
														"cpretrieve");
										handleTopic(view, finalId, "0", url,
												finalContentType,
												finalSourceType,
												finalItemSelected);
									}
								} else {
									handleTopic(view, finalId, "0",
											getKCDataList[0].getAccessUrl(),
											finalContentType,
											finalSourceType,
											finalItemSelected);
								}

							}

						}

					}
				};

				// The record request is sent only when the row had a master id; guests with the
				// locator feature use the guest retrieve URL.
				if (masterId != null) {
					Bundle getKnowledgeBundle = new Bundle();
					if (!CommonUtilities.getInstance().isLogeedin(KnowledgeCenterSpecs
                                .getInstance().getActivityInstance())
								&& AccessControlManager
										.getInstance()
										.isFeatureIncluded(
												KnowledgeCenterSpecs
														.getInstance()
														.getActivityInstance(),
												"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {

							getKnowledgeBundle.putString("URL", "/kb/cpretrieve");
					} else {
						getKnowledgeBundle.putString("URL", "/kb/retrieve");
					}
					getKnowledgeBundle.putString("REQUEST_TYPE", "GET");
					Map<String, String> queyParams = new HashMap<>();
					queyParams.put("id", masterId);

					GenericAsyncTask task = new GenericAsyncTask( (AppCompatActivity) KCGlobalSearchResultsFragment.this
								.getActivity(), getKnowledgeBundle, queyParams,
								listener, false);

					// The thread pool executor lets this request run alongside other async tasks
					// instead of waiting behind them.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

				return;
			}
		}

		// Documents of type OM or WSM open their index page; other document types open the row's
		// own access URL with status "0".
		if (getDocumentTypes != null) {
			if (getDocumentTypes.equalsIgnoreCase("OM")
					|| getDocumentTypes.equalsIgnoreCase("WSM")) {
				getIndexHtml(masterId);
				return;
			}
			handleTopic(view, selected_id, "0",
					selected_accessUrl, selected_contentType,
					sourceType, itemSelected);
		}

	}

	/**
	 * Opens a 3D view. It builds the web view bundle from the record, asks for an access token,
	 * and only after the token arrives adds it to the bundle and starts the web view. The bundle
	 * is final so the token callback can fill it in.
	 */
	private void load3DImage(KnowledgeItem item) {
		String baseUrl = CommonUtilities.getInstance().getBaseURL(
				KnowledgeCenterSpecs.getInstance().getActivityInstance());
		KnowledgeItemAdditionalInfo kcInfo = item.getKcInfo();
		final Bundle bundle = new Bundle();
		bundle.putString("ACCESS_URL", kcInfo.getImage3dUrl());
		bundle.putString("KC_RECORD_TITLE", item.getTitle());
		if (item.getType() != null) {
			bundle.putString("CONTENT_TYPE", item.getType());
		} else {
			bundle.putString("CONTENT_TYPE", "");
		}
		bundle.putString("SOURCE_TYPE", item.getSource());
		bundle.putString("KC_SB_TYPE", "KO"); // KO Means Knowledge Object
		bundle.putString("BASE_URL", baseUrl);
		bundle.putString("SELECTED_RECORD_ID", String.valueOf(item.getId()));
		bundle.putString("WEBVIEW_TITLE", item.getTitle());
		bundle.putBoolean("IS_KO", true); // KO Means Knowledge Object
		bundle.putString("master_EntityId", masterId);
		bundle.putString("documentTypes", documentTypes);
		bundle.putString("docTitle", docTitle);
		bundle.putString("indexProcessType", kcInfo.getIndexProcessType());

		// The form data and fixed authentication endpoint for the token request.
		Bundle serviceBundle = new Bundle();
		serviceBundle
				.putString(
						"POST_DATA",
						"client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&scope=data:write data:read viewables:read");
		serviceBundle.putString(
				"SERVICE_URL",
				"https://developer.api.autodesk.com/authentication/v1/authenticate");

		GetAccessTokenTask accessTokenTask = new GetAccessTokenTask(
				(AppCompatActivity) getActivity(), serviceBundle,
				new GetAccessTokenTaskListener() {

					@Override
					public void onGetAccessTokenTaskStarted() {

					}

					@Override
					public void onGetAccessTokenTaskProgress(int percentage) {

					}

					@Override
					public void onGetAccessTokenTaskCompleted(String response) {
						// A response without access_token, or one that does not parse as JSON, is
						// only printed and nothing opens.
						try {
							JSONObject accessToken = new JSONObject(response);
							if (accessToken.has("access_token")
									&& accessToken.getString("access_token") != null) {

								Intent webview = new Intent(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance(),
										WebViewActivity.class);

								bundle.putString("access_token",
										accessToken.getString("access_token"));
								webview.putExtras(bundle);
								startActivity(webview);

							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
		accessTokenTask.execute();

	}

	/**
	 * Works out the record's download status, records the view in recents, then opens the record
	 * as a downloaded file, a guided list or a web view. The status is only recomputed when the
	 * local document store feature is on.
	 */
	private void handleTopic(View view, String selected_id, String status_value,
			String selected_accessUrl, String selected_contentType,
			final String sourceType, HomeList itemSelected) {

		final TextView summeryTextView = (TextView) view
				.findViewById(R.id.kcResultSummary);

		final TextView resultTextview = (TextView) view
				.findViewById(R.id.kcResultDetails);

		final TextView mainTitle = (TextView) view
				.findViewById(R.id.kcResultTitle);
		

		String status;
		if (!AccessControlManager.getInstance().isFeatureIncluded(getActivity(),
				"USE_COUCHDB")) {
			status = status_value;
		} else {
			List<com.couchbase.lite.Document> getDocumentList = CouchbaseHandler
					.getInstance()
					.getSBDocuments(
							CouchbaseHandler
									.getInstance()
									.getSBNameFromEntityName(
											KnowledgeCenterSpecs.getInstance()
													.getEntiityName()));
			String downloadStatus = null;

			// The loop stops at the first id match, giving "1" for a Success download status and
			// "2" otherwise; each non-matching document sets "0". For ids A and B with B Success,
			// selecting B gives "1" and selecting C gives "0".
			if (selected_id != null && getDocumentList != null) {
				status = status_value;
				for (int i = 0; i < getDocumentList.size(); i++) {
					String id = CouchbaseHandler.getInstance()
							.getCouchDBManager()
							.getRecord(getDocumentList.get(i), "id").toString();
					downloadStatus = null;

					if (CouchbaseHandler
							.getInstance()
							.getCouchDBManager()
							.getRecord(getDocumentList.get(i), "downloadStatus") != null) {
						// downloadStatus is reset for each document, so a document without
						// that field is not treated as downloaded.
						downloadStatus = CouchbaseHandler
								.getInstance()
								.getCouchDBManager()
								.getRecord(getDocumentList.get(i),
										"downloadStatus").toString();
					}

					if (id.equals(selected_id)) {
						System.out.println("saved Id  IF------------> " + id);
						if ("Success".equalsIgnoreCase(downloadStatus)) {
							status = "1";
						} else {
							status = "2";
						}
						break;
					} else {
						status = "0";
					}
				}

			} else {
				status = status_value;
			}

		}

		// Each open is saved to recents under the view action with the row as JSON.
		new OfflineDataHelper()
				.saveOrUpdateToRecents(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(),
						selected_accessUrl,
						KnowledgeCenterSpecs.getInstance().getEntiityName(),
						OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(),
						new Gson().toJson(itemSelected), "", "");

		// Stored in fields because AsynkTaskClass reads them instead of taking parameters.
		this.selected_contentType = selected_contentType;
		this.selected_accessUrl = selected_accessUrl;
		final String summarText = summeryTextView.getText().toString();
		final String resultText = resultTextview.getText().toString();
		final String mainTitleText = mainTitle.getText().toString();
		if (AccessControlManager
				.getInstance()
				.isFeatureIncluded(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(),
						"FEATURE_KC_SUPPORT_DOCSHARE_WITHOUT_WEBVIEW")) {

			if (sourceType.equalsIgnoreCase("docushare")) {
				// Under the direct-download feature, files of that source are downloaded and
				// opened in an external app, except a null or generic binary content type, which
				// only shows the unsupported dialog.
				if (this.selected_contentType == null
						|| this.selected_contentType.equalsIgnoreCase("application/octet-stream"))

				{
					showDialog_fileNotSupported();
					return;
				}

				new AsynkTaskClass(KnowledgeCenterSpecs.getInstance()
						.getActivityInstance()).execute();

			} else

			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"ENABLE_GUIDED_MAP")
					&& selected_accessUrl != null
					&& selected_accessUrl.contains("/guidedMap/retrieve")) {
				// Guided-map URLs open the guided list when that feature is on; everything else
				// goes to the web view.
				getGuidedList(selected_id, mainTitleText);
			} else {

				openInWebView(mainTitleText, selected_accessUrl,
						selected_contentType, sourceType, selected_id,
						status, summarText, resultText);
			}
		} else {
			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"ENABLE_GUIDED_MAP")
					&& selected_accessUrl != null
					&& selected_accessUrl.contains("/guidedMap/retrieve")) {

				getGuidedList(selected_id, mainTitleText);
			} else {

				openInWebView(mainTitleText, selected_accessUrl,
						selected_contentType, sourceType, selected_id,
						status, summarText, resultText);
			}
		}

	}

	/**
	 * Index page without the 3D check.
	 */
	private void getIndexHtml(String selected_id) {

		getIndexHtml(selected_id, null);
	}

	/**
	 * Fetches the record by id. For 3DView with a 3D image URL it opens the 3D view; otherwise, if
	 * the record has an index URL, it appends that to the base URL and downloads the index page
	 * with DownloadImageTask.
	 */
	private void getIndexHtml(String selected_id, final String indexProcess) {

		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int percentage) {

			}

			@Override
			public void OnTaskCompleted(final MizeResponse response) {
				if (response != null && response.getMeta() != null
						&& response.getMeta().getStatus() != null
						&& response.getMeta().getStatus()
								.equalsIgnoreCase("SUCCESS")
						&& response.getItems() != null) {
					KnowledgeItem[] getKCDataList = Utils
							.getInstance()
							.getGson()
							.fromJson(
									Utils.getInstance().getGson()
											.toJson(response.getItems()),
									KnowledgeItem[].class);

					if (getKCDataList != null && getKCDataList.length > 0) {

						if (getKCDataList[0] != null
								&& indexProcess != null
								&& indexProcess
										.equalsIgnoreCase("3DView")
								&& getKCDataList[0].getKcInfo()!=null && getKCDataList[0].getKcInfo()
										.getImage3dUrl() != null) {
							load3DImage(getKCDataList[0]);
							return;
						}
						if (getKCDataList[0] != null
								&& getKCDataList[0].getIndexUrl() != null) {
							String baseURL = CommonUtilities
									.getInstance()
									.getBaseURL(
											KCGlobalSearchResultsFragment.this
													.getActivity());

							String indexUrl = baseURL
									+ getKCDataList[0].getIndexUrl();

							new DownloadImageTask(getKCDataList[0])
									.execute(indexUrl);

						}

					}

				}

			}
		};

		// A null id sends no request; guests with the locator feature use the guest retrieve URL,
		// as in handleListViewClick.
		if (selected_id != null) {
			Bundle getKnowledgeBundle = new Bundle();
			if (!CommonUtilities.getInstance().isLogeedin(KnowledgeCenterSpecs
                        .getInstance().getActivityInstance())
					&& AccessControlManager.getInstance().isFeatureIncluded(KnowledgeCenterSpecs
                                    .getInstance().getActivityInstance(),
							"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
				getKnowledgeBundle.putString("URL", "/kb/cpretrieve");
			} else {
				getKnowledgeBundle.putString("URL", "/kb/retrieve");
			}
			getKnowledgeBundle.putString("REQUEST_TYPE", "GET");

			Map<String, String> queyParams = new HashMap<>();
			queyParams.put("id", selected_id);

			GenericAsyncTask task = new GenericAsyncTask(
					(AppCompatActivity) KCGlobalSearchResultsFragment.this.getActivity(),
					getKnowledgeBundle, queyParams, listener, false);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Opens a record in WebViewActivity. The status is saved as the SELECTED_KO_STATUS preference
	 * rather than put in the bundle, and request code 2222 makes onActivityResult refresh the
	 * downloaded ids and the list on return.
	 */
	private void openInWebView(String mainTitleText, String selected_accessUrl,
			String selected_contentType, final String sourceType,
			String selected_id, String status_value, String summarText,
			String resultText) {

		CommonUtilities
				.getInstance()
				.savePreference(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(),
						"SELECTED_KO_STATUS", status_value);

		String baseUrl = CommonUtilities.getInstance().getBaseURL(
				KnowledgeCenterSpecs.getInstance().getActivityInstance());
		final Bundle bundle = new Bundle();
		bundle.putString("ACCESS_URL", selected_accessUrl);
		bundle.putString("KC_RECORD_TITLE", mainTitleText);
		if (selected_contentType != null) {
			bundle.putString("CONTENT_TYPE", selected_contentType);
		} else {
			bundle.putString("CONTENT_TYPE", "");
		}
		bundle.putString("SOURCE_TYPE", sourceType);
		bundle.putString("KC_SB_TYPE", "KO"); // KO Means Knowledge Object
		bundle.putString("BASE_URL", baseUrl);
		bundle.putString("SELECTED_RECORD_ID", selected_id);
		bundle.putString("SUMMARY_TEXT", summarText);
		bundle.putString("RESULTS_DETAILS", resultText);
		// One client flag always uses the row title, even when null; others use the row title when
		// present, else the localized smart-block name.
		if (AccessControlManager.getInstance().isFeatureIncluded(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				"FEATURE_ELECTROLUX_CLIENT")) {
			bundle.putString("WEBVIEW_TITLE", mainTitleText);

		} else if (mainTitleText != null) {
			bundle.putString("WEBVIEW_TITLE", mainTitleText);
		} else {

			bundle.putString(
					"WEBVIEW_TITLE",
					LocalizationHelper.getInstance().getLocaleString(
							KnowledgeCenterSpecs.getInstance()
									.getSmartBlockLocaleCode(),
							KnowledgeCenterSpecs.getInstance()
									.getSmartBlockName()));
		}
		bundle.putBoolean("IS_KO", true); // KO Means Knowledge Object
		bundle.putString("master_EntityId", masterId);
		bundle.putString("documentTypes", documentTypes);
		bundle.putString("docTitle", docTitle);

		bundle.putString("serviceUrl", "/generic/searchResults");
		Intent webview = new Intent(KnowledgeCenterSpecs.getInstance()
				.getActivityInstance(), WebViewActivity.class);
		webview.putExtras(bundle);
	startActivityForResult(webview, 2222);

}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Static, so it is shared by every instance; the download listener sets it and onPause and
	 * onDestroyView clear it.
	 */
	public static boolean isDownloaded;
	/**
	 * First visible position seen the last time the list end was reached; a new page is requested
	 * only when that position has moved down. A separate copy is kept for facet mode.
	 */
	int prevVisibleItem;
	int prevVisibleItemFS;

	/**
	 * Requests the next page when the last row is visible and the user has scrolled further down
	 * than at the last check. With 20 rows loaded the limit is 20 / 20 = 1, so page 1 raises the
	 * index to 2 and fetches; at 40 rows the limit is 2 and page 3 is fetched. A short page, say
	 * 35 rows in total, gives a limit of 1 with the index already at 2, so paging stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int loadMore = 0;
		int max_page_limit = 1;
		if (isFrmFacetSearch) {
			loadMore = firstVisibleItem + visibleItemCount >= totalItemCount ? 1
					: 0;

			// Pages hold 20 rows by default and 50 in the manual summary mode, so the limit is the
			// number of full pages loaded so far.
			max_page_limit = totalItemCount / 20;
			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"KC_SUMMERY_START_UP")

					&& (KnowledgeCenterSpecs.getInstance().getItemSrc()
							.equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs
							.getInstance().getItemSrc()
							.equalsIgnoreCase("SB_WORKSHOPMANUALS"))
					&& !extras.getBoolean("IS_IT_FROM_WORK_ITEMS", false)

			) {
				max_page_limit = totalItemCount / 50;
			}
			if (loadMore != 0) {
				if (totalItemCount > 0) {

					// Comparing with the previous position stops one scroll position from firing
					// several requests, and scrolling back up never pages.
					if (prevVisibleItemFS != firstVisibleItem) {
						if (prevVisibleItemFS < firstVisibleItem) {
							if (mPdiPageIndex <= max_page_limit) {
								// The index is raised before the request so the request carries
								// the new page number.
								mPdiPageIndex++;
								if (ConnectionManager.getInstance()
										.isInternetAvailable(
												KnowledgeCenterSpecs
														.getInstance()
														.getActivityInstance())) {
									if (AccessControlManager
											.getInstance()
											.isFeatureIncluded(
													KnowledgeCenterSpecs
															.getInstance()
															.getActivityInstance(),
													"KC_SUMMERY_START_UP")

											&& (KnowledgeCenterSpecs
													.getInstance()
													.getItemSrc()
													.equalsIgnoreCase(
															"SB_OPERATORMANUALS") || KnowledgeCenterSpecs
													.getInstance()
													.getItemSrc()
													.equalsIgnoreCase(
															"SB_WORKSHOPMANUALS"))
											&& !extras
													.getBoolean(
															"IS_IT_FROM_WORK_ITEMS",
															false)

									) {

										// The summary mode pages by re-sending the prebuilt
										// request, which getSearchData(String) updates with the
										// current page index.
										getSearchData(extras.get(
												"search_request").toString());

										prevVisibleItemFS = firstVisibleItem;
										return;
									}

									// Facet-mode paging keeps the selected facet name and value,
									// and the facet and query maps, in every page request.
									GloabalSearch globalSearch = new GloabalSearch(
											mSearckKey, resultAttr, facetAttrs,
											selFacetMap, selQueryMap,
											selQueryAttrList,
											globalSearchListener1);

									Bundle globalSearchBundle = new Bundle();
									globalSearchBundle
											.putString("entityName",
													KnowledgeCenterSpecs
															.getInstance()
															.getEntiityName());
									globalSearchBundle.putInt("pageIndex",
											mPdiPageIndex);
									globalSearchBundle.putString("FACET_NAME",
											selectedFacetName);
									globalSearchBundle.putString("FACET_VALUE",
											selectedFacetValue);
									if (AccessControlManager
											.getInstance()
											.isFeatureIncluded(
													KnowledgeCenterSpecs
															.getInstance()
															.getActivityInstance(),
													"FEATURE_PRODUCTFILTER_PRODUCT_SERIAL_NUMBER_INCLUDE")) {

										globalSearchBundle
												.putBoolean(
														"productfilter_product_serial_include",
														true);
									}

									if (!CommonUtilities.getInstance()
											.isLogeedin(
													KnowledgeCenterSpecs
															.getInstance()
															.getActivityInstance())
											&& AccessControlManager
													.getInstance()
													.isFeatureIncluded(
															KnowledgeCenterSpecs
																	.getInstance()
																	.getActivityInstance(),
															"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {

										globalSearchBundle.putBoolean(
												"isFeatureFlag", true);
										globalSearchBundle.putString(
												"offlineServiceURL",
												"/generic/guestSearch");
									}
									if (AccessControlManager.getInstance()
											.isFeatureIncluded(
													KnowledgeCenterSpecs
															.getInstance()
															.getActivityInstance(),
													"FEATURE_AGCO_CLIENT")) {

										globalSearchBundle.putBoolean(
												"isAGCOFeatureFlag", true);
									}
									// Rows are searched by title when the branding config reports
									// a specific tenant code.
									if (CXBranding.getInstance()
											.getCxCloudConfigSource() != null
											&& CXBranding.getInstance()
													.getCxCloudConfigSource()
													.getTenantCode() != null
											&& CXBranding
													.getInstance()
													.getCxCloudConfigSource()
													.getTenantCode()
													.equalsIgnoreCase("kcma")) {
										globalSearchBundle.putString(
												"ATT_SEARCH_NAME", "title");
									}
									// For one client's service manuals the page size is 5, and the
									// document types depend on internal group access.
									if (AccessControlManager
											.getInstance()
											.isFeatureIncluded(
													KnowledgeCenterSpecs
															.getInstance()
															.getActivityInstance(),
													"FEATURE_ELECTROLUX_CLIENT")) {
										if (KnowledgeCenterSpecs.getInstance()
												.getItemSrc()
												.equalsIgnoreCase(
														"SB_SERVICE_MANUALS")) {

											if (AccessControlManager
													.getInstance()
													.isAccessAllowed(
															KnowledgeCenterSpecs
																	.getInstance()
																	.getActivityInstance(),
															"INTERNAL_GROUP",
															null, null)) {
												globalSearchBundle
														.putString(
																"documentTypes",
																"SF,ISF,ITT");

											} else {
												globalSearchBundle
														.putString(
																"documentTypes",
																"SF");
											}

											globalSearchBundle.putInt(
													"pageSize", 5);

										}

									}
									globalSearch
											.getSearchResult(
													KnowledgeCenterSpecs
															.getInstance()
															.getActivityInstance(),
													globalSearchBundle, true);
								} else {
									showNoInternetConnectionDialog();
								}

							}
						}
						prevVisibleItemFS = firstVisibleItem;
					}

				}
			}
		} else {
			// Same paging rule as the facet branch, using its own previous-position field.
			loadMore = firstVisibleItem + visibleItemCount >= totalItemCount ? 1
					: 0;

			max_page_limit = totalItemCount / 20;
			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"KC_SUMMERY_START_UP")

					&& (KnowledgeCenterSpecs.getInstance().getItemSrc()
							.equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs
							.getInstance().getItemSrc()
							.equalsIgnoreCase("SB_WORKSHOPMANUALS"))
					&& !extras.getBoolean("IS_IT_FROM_WORK_ITEMS", false)

			) {
				max_page_limit = totalItemCount / 50;
			}

			if (loadMore != 0) {
				if (totalItemCount > 0) {

					if (prevVisibleItem != firstVisibleItem) {
						if (prevVisibleItem < firstVisibleItem) {
							if (mPdiPageIndex <= max_page_limit) {
								mPdiPageIndex++;
								if (AccessControlManager.getInstance()
										.isFeatureIncluded(
												KnowledgeCenterSpecs
														.getInstance()
														.getActivityInstance(),
												"KC_SUMMERY_START_UP")

										&& (KnowledgeCenterSpecs.getInstance()
												.getItemSrc()
												.equalsIgnoreCase(
														"SB_OPERATORMANUALS") || KnowledgeCenterSpecs
												.getInstance()
												.getItemSrc()
												.equalsIgnoreCase(
														"SB_WORKSHOPMANUALS"))
										&& !extras.getBoolean(
												"IS_IT_FROM_WORK_ITEMS", false)

								) {

									getSearchData(extras.get("search_request")
											.toString());

									prevVisibleItem = firstVisibleItem;
									return;
								} else if (extras
										.getBoolean("isFromMyProducts", false)) {
									
									getSearchData(extras.get("search_request")
											.toString());
									prevVisibleItem = firstVisibleItem;
									return;

								}

								GloabalSearch globalSearch = new GloabalSearch(
										mSearckKey, resultAttr, facetAttrs,
										selFacetMap, selQueryMap,
										selQueryAttrList, globalSearchListener1);

								Bundle globalSearchBundle = new Bundle();
								// Guests with one client flag are sent to the guest search
								// service.
								if (!CommonUtilities.getInstance().isLogeedin(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance())
										&& AccessControlManager
												.getInstance()
												.isFeatureIncluded(
														KnowledgeCenterSpecs
																.getInstance()
																.getActivityInstance(),
														"FEATURE_TRIMBLE_CLIENT")) {

									globalSearchBundle.putBoolean(
											"isFeatureFlag", true);
									globalSearchBundle.putString(
											"offlineServiceURL",
											"/generic/guestSearch");
								}
								if (AccessControlManager.getInstance()
										.isFeatureIncluded(
												KnowledgeCenterSpecs
														.getInstance()
														.getActivityInstance(),
												"FEATURE_AGCO_CLIENT")) {

									globalSearchBundle.putBoolean(
											"isAGCOFeatureFlag", true);
								}
								if (AccessControlManager
										.getInstance()
										.isFeatureIncluded(
												KnowledgeCenterSpecs
														.getInstance()
														.getActivityInstance(),
												"FEATURE_ELECTROLUX_CLIENT")) {
									if (KnowledgeCenterSpecs.getInstance()
											.getItemSrc()
											.equalsIgnoreCase(
													"SB_SERVICE_MANUALS")) {

										if (AccessControlManager
												.getInstance()
												.isAccessAllowed(
														KnowledgeCenterSpecs
																.getInstance()
																.getActivityInstance(),
														"INTERNAL_GROUP",
														null, null)) {
											globalSearchBundle
													.putString("documentTypes",
															"SF,ISF,ITT");

										} else {
											globalSearchBundle.putString(
													"documentTypes", "SF");
										}

										globalSearchBundle.putInt("pageSize", 5);

									}		

								}

								// Guests with the locator feature either get the entity-results
								// flags, under a client check, or the guest search service.
								if (!CommonUtilities.getInstance().isLogeedin(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance())
										&& AccessControlManager
												.getInstance()
												.isFeatureIncluded(
														KnowledgeCenterSpecs
																.getInstance()
																.getActivityInstance(),
														"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
									if(Utils.getInstance().isAClient("KEA")){
										globalSearchBundle.putBoolean("isSearchEntityResults", true);
										globalSearchBundle.putBoolean("isNotLogedIn", true);
									}else{
										globalSearchBundle.putBoolean(
												"isFeatureFlag", true);
										globalSearchBundle.putString(
												"offlineServiceURL",
												"/generic/guestSearch");
									}
								}
								

								globalSearchBundle.putString("entityName",
										KnowledgeCenterSpecs.getInstance()
												.getEntiityName());
								globalSearchBundle.putInt("pageIndex",
										mPdiPageIndex);
								// The lookup flag comes from the field that the no-argument
								// getSearchData last set.
								globalSearchBundle.putBoolean(
										"IS_FROM_KC_PRDT_SRL_LOOKUP",
										isFromKcProdSrlLookup);
								if (CXBranding.getInstance()
										.getCxCloudConfigSource() != null
										&& CXBranding.getInstance()
												.getCxCloudConfigSource()
												.getTenantCode() != null
										&& CXBranding.getInstance()
												.getCxCloudConfigSource()
												.getTenantCode()
												.equalsIgnoreCase("kcma")) {
									globalSearchBundle.putString(
											"ATT_SEARCH_NAME", "title");
								}
								globalSearch.getSearchResult(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance(),
										globalSearchBundle, false);
							}

						}
						// The position is recorded even when no page was fetched, so only further
						// downward scrolling can page again.
						prevVisibleItem = firstVisibleItem;
					}

				}
			}
		}

	}

	/**
	 * Copied from the arguments in getSearchData() and reused by later paging requests.
	 */
	private boolean isFromKcProdSrlLookup = false;

	/**
	 * Shared result handler for keyword searches, paging and prebuilt requests. It shows the
	 * record count, merges rows into kcResultList, rebuilds the adapter through
	 * makeKCListForAdapter and moves the list to a sensible row; failures go to handleFailureCase.
	 */
	final GlobalSearchListener globalSearchListener1 = new GlobalSearchListener() {

		@Override
		public void onSearchTaskStarted() {

		}

		@Override
		public void onSearchTaskCompleted(final MizeResponse response) {
			if (response != null && response.getMeta() != null
					&& response.getMeta().getStatus()
							.equalsIgnoreCase("SUCCESS")) {

				searchList = null;
				// Shows the localized records label with the server total, or "Records" when no
				// label exists.
				String text = LocalizationHelper
						.getInstance()
						.getLabelDisplayValue(
								KnowledgeCenterSpecs
										.getInstance()
										.getActivityInstance()
										.getResources()
										.getString(
												R.string.KC_LABEL_RECORDS));
				if (text != null && text.trim().length() != 0) {
					txt_no_of_records.setText(text + " "
							+ response.getMeta().getTotalRecords());
				} else {
					txt_no_of_records.setText("Records "
							+ response.getMeta().getTotalRecords());
				}

				// For that client's service manuals the count shows 5, matching the page size of 5
				// sent with the request.
				if (AccessControlManager
						.getInstance()
						.isFeatureIncluded(
								KnowledgeCenterSpecs.getInstance()
										.getActivityInstance(),
								"FEATURE_ELECTROLUX_CLIENT")
						&& KnowledgeCenterSpecs.getInstance().getItemSrc()
								.equalsIgnoreCase("SB_SERVICE_MANUALS")) {

					if (text != null && text.trim().length() != 0) {
						txt_no_of_records.setText(text + " 5");
					} else {
						txt_no_of_records.setText("Records 5");
					}
				}

				totalNumRecors = response.getMeta().getTotalRecords();
				if (response.getItems() != null) {
					String responseString = new Gson().toJson(response
							.getItems());

					searchList = new Gson().fromJson(responseString,
							HomeList[].class);

					// Page 1 replaces the list and later pages append. Page 1 with 20 rows then
					// page 2 with 20 rows gives 40 rows.
					if (kcResultList == null) {
						kcResultList = new ArrayList<HomeList>();
						
					}
					
					if (kcResultList.size() >= 1
							&& mPdiPageIndex == 1) {
						
						kcResultList = new ArrayList<HomeList>();
						
					}

					if (searchList != null && searchList.length > 0) {
						for (int i = 0; i < searchList.length; i++) {
							kcResultList.add(searchList[i]);
							
						}
					}

					// The index is 0 only after filter results, and then the refine icon is
					// enabled when the first row carries facets.
					if (mPdiPageIndex == 0) {
						if (kcResultList.get(0).getFacets() != null
								&& kcResultList.get(0).getFacets().length > 0) {
							refineSearchIcon.setEnabled(true);

							refineSearchIcon
									.setTextColor(KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance()
											.getResources()
											.getColor(R.color.gray));

						} else {

							refineSearchIcon.setEnabled(false);

							refineSearchIcon
									.setTextColor(KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance()
											.getResources()
											.getColor(
													R.color.kc_action_bar_fields_color));

						}

					}
					if (kcResultList != null) {
						// The name-to-label map is rebuilt from resultAttr on every response.
						labelsMap = new HashMap<String, String>();
						if (resultAttr != null) {

							for (int i = 0; i < resultAttr.length; i++) {

								labelsMap.put(resultAttr[i].getName(),
										resultAttr[i].getLabel());
							}
						}
						DisplayKeys displayKeys;
						String jsonDisplayKeys = null;

						// The whole card layout file is read at once using the stream's available
						// size. On a read failure the JSON stays null, Gson returns null for it,
						// and makeKCListForAdapter returns without changing the list.
						try {
							InputStream stream;

							stream = KnowledgeCenterSpecs.getInstance()
									.getActivityInstance().getAssets()
									.open("kc_result_card.json");
							int size = stream.available();
							byte[] buffer = new byte[size];
							stream.read(buffer);
							stream.close();
							jsonDisplayKeys = new String(buffer, "UTF-8");
						} catch (IOException ex) {
							
							ex.printStackTrace();

						}

						displayKeys = new Gson().fromJson(jsonDisplayKeys,
								DisplayKeys.class);

						// The store name is kept in the shared holder before the adapter is built
						// from the rows.
						String selectedSBName = CouchbaseHandler.getInstance()
								.getSBNameFromEntityName(
										KnowledgeCenterSpecs.getInstance()
												.getEntiityName());
						CDBOfflineDataHolder.getInstance().setSelectedSBName(
								selectedSBName);
						makeKCListForAdapter(labelsMap, selectedSBName,
								displayKeys);
						searchResultContainer.setVisibility(View.VISIBLE);
						if (AccessControlManager.getInstance()
								.isFeatureIncluded(
										KnowledgeCenterSpecs.getInstance()
												.getActivityInstance(),
										"KC_SUMMERY_START_UP")

								&& (KnowledgeCenterSpecs.getInstance()
										.getItemSrc()
										.equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs
										.getInstance().getItemSrc()
										.equalsIgnoreCase("SB_WORKSHOPMANUALS"))
								&& !extras.getBoolean("IS_IT_FROM_WORK_ITEMS",
										false)) {

							// Summary mode, 50-row pages: 51 to 99 rows select the row count, 100
							// rows select row 48 (focus 50 minus 2).
							if (kcResultList.size() > 50
									&& kcResultList.size() < 100) {

								listViewResults.setSelection(kcResultList
										.size());

							}

							else if (kcResultList.size() >= 50) {

								mFocusedIndex = kcResultList.size() - 50;

								listViewResults.setSelection(mFocusedIndex - 2);
							}

							else {

								listViewResults.setSelection(mFocusedIndex);
							}

						} else {

							// Default mode, 20-row pages: 21 to 39 rows select the row count; 60
							// rows give a focus of 40 and select row 38, two rows above the first
							// row of the newly added page.
							if (kcResultList.size() > 20
									&& kcResultList.size() < 40) {

								listViewResults.setSelection(kcResultList
										.size());

							}

							else if (kcResultList.size() >= 20) {

								mFocusedIndex = kcResultList.size() - 20;

								listViewResults.setSelection(mFocusedIndex - 2);
							}

							else {

								listViewResults.setSelection(mFocusedIndex);
							}
						}

						listViewResults.setDivider(null);
						listViewResults.setDividerHeight(0);

						// Registers the list so a long press opens its context menu.
						registerForContextMenu(listViewResults);
					}
				}

				else {
					if (response.getMeta() != null)

						handleFailureCase(response.getMeta());

				}

			} else {
				if (response != null && response.getMeta() != null)

					handleFailureCase(response.getMeta());


		}

		}
	};

	/**
	 * Fills resultAttr and facetAttrs from the attributes response, stores them through mydbhelper
	 * for next time, and starts the search that suits the launch mode.
	 */
	AttributesListener attributesListener = new AttributesListener() {

		@Override
		public void onAttributesTaskStarted() {

		}

		@Override
		public void onAttributesTaskCompleted(final MizeResponse response) {

			// Summary mode ignores the response and searches with the prebuilt request.
			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"KC_SUMMERY_START_UP")

					&& (KnowledgeCenterSpecs.getInstance().getItemSrc()
							.equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs
							.getInstance().getItemSrc()
							.equalsIgnoreCase("SB_WORKSHOPMANUALS"))
					&& !extras.getBoolean("IS_IT_FROM_WORK_ITEMS", false)) {

				getSearchData(extras.get("search_request").toString());

			} else if (extras.getBoolean("isFromMyProducts", false)) {

				// For my-products launches, any parse error is only printed and the search still
				// runs with whatever resultAttr holds.
				try {

					if (response != null) {
						if (response.getItems() != null) {
							String responseString = new Gson().toJson(response
									.getItems());
							if (response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {

								SavedSearchDetailItem[] savedSearchDetailItem = new Gson()
										.fromJson(responseString,
												SavedSearchDetailItem[].class);

								// Result attributes come from the entity definition's JSON result
								// definition when it has no attribute list, else from the first
								// item's own list, else from the definition's list.
								SearchEntityDefn searchEntityDefn = savedSearchDetailItem[0]
										.getSearchEntityDefn();
								if (searchEntityDefn != null
										&& searchEntityDefn
												.getResultAttributes() == null) {
									ResultDefinition savedResultDef = new Gson()
											.fromJson(searchEntityDefn
													.getResultDefn(),
													ResultDefinition.class);
									resultAttr = savedResultDef.getAttributes();

									if (resultAttr != null) {

										mydbhelper
												.saveEntityDefAttributes(
														KnowledgeCenterSpecs
																.getInstance()
																.getEntiityName(),
														resultAttr);

									}
								} else if (savedSearchDetailItem[0] != null
										&& savedSearchDetailItem[0]
												.getResultAttributes() != null
										&& savedSearchDetailItem[0]
												.getResultAttributes().length > 0) {

									resultAttr = savedSearchDetailItem[0]
											.getResultAttributes();

									if (resultAttr != null) {

										mydbhelper
												.saveEntityDefAttributes(
														KnowledgeCenterSpecs
																.getInstance()
																.getEntiityName(),
														resultAttr);

									}

								} else if (searchEntityDefn != null
										&& searchEntityDefn
												.getResultAttributes() != null) {

									resultAttr = searchEntityDefn
											.getResultAttributes();

								}
							}
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				getSearchData(extras.get("search_request").toString());

			} else if (response != null) {

				// Null or empty items start no search. Each matching branch below stores what it
				// found and searches; a non-success status only clears resultAttr.
				if (response.getItems() != null && !response.getItems().isEmpty()) {
					String responseString = new Gson().toJson(response
							.getItems());
					if (response.getMeta().getStatus()
							.equalsIgnoreCase("SUCCESS")) {

						SavedSearchDetailItem[] savedSearchDetailItem = new Gson()
								.fromJson(responseString,
										SavedSearchDetailItem[].class);

						SearchEntityDefn searchEntityDefn = savedSearchDetailItem[0]
								.getSearchEntityDefn();
						if (searchEntityDefn != null
								&& searchEntityDefn.getResultAttributes() == null) {
							ResultDefinition savedResultDef = new Gson()
									.fromJson(searchEntityDefn.getResultDefn(),
											ResultDefinition.class);
							resultAttr = savedResultDef.getAttributes();

							if (resultAttr != null) {

								mydbhelper
										.saveEntityDefAttributes(
												KnowledgeCenterSpecs
														.getInstance()
														.getEntiityName(),
												resultAttr);

							}

							// Facet attributes are stored only when at least one exists, so an
							// empty list keeps the previous facetAttrs.
							if (searchEntityDefn.getFacetAttrs() != null
									&& searchEntityDefn.getFacetAttrs().size()

									> 0) {

								facetAttrs = searchEntityDefn.getFacetAttrs();

								mydbhelper.saveFacetAttrs(KnowledgeCenterSpecs
										.getInstance().getEntiityName(),
										searchEntityDefn.getFacetAttrs());
							}

							getSearchData();

						} else if (savedSearchDetailItem[0] != null
								&& savedSearchDetailItem[0]
										.getResultAttributes() != null
								&& savedSearchDetailItem[0]
										.getResultAttributes().length > 0) {

							resultAttr = savedSearchDetailItem[0]
									.getResultAttributes();

							facetAttrs = savedSearchDetailItem[0]
									.getFacetAttrs();

							if (resultAttr != null) {

								mydbhelper
										.saveEntityDefAttributes(
												KnowledgeCenterSpecs
														.getInstance()
														.getEntiityName(),
												resultAttr);

							}

							getSearchData();

						} else if (searchEntityDefn != null
								&& searchEntityDefn.getResultAttributes() != null) {

							resultAttr = searchEntityDefn
									.getResultAttributes();

							if (resultAttr != null) {

								mydbhelper
										.saveEntityDefAttributes(
												KnowledgeCenterSpecs
														.getInstance()
														.getEntiityName(),
												resultAttr);

							}
							if (searchEntityDefn.getFacetAttrs() != null
									&& searchEntityDefn.getFacetAttrs().size()
											> 0) {

								facetAttrs = searchEntityDefn.getFacetAttrs();

								mydbhelper.saveFacetAttrs(KnowledgeCenterSpecs
										.getInstance().getEntiityName(),
										searchEntityDefn.getFacetAttrs());
							}

							getSearchData();

						}
					} else {

						resultAttr = null;
					}
				}
			} else {
				// A null response still searches, using any attributes already held.
				getSearchData();

			}
		}
	};

	/**
	 * Downloads an index page off the main thread. It collects its absolute links, then opens
	 * KCIndexWebViewActivity at the first link and passes the full link list and parsed page
	 * through static fields.
	 */
	public class DownloadImageTask extends
			AsyncTask<String, ArrayList<String>, ArrayList<String>> {
		private ProgressDialog progressDialog;
		private KnowledgeItem KnowledgeItem;

		public DownloadImageTask(KnowledgeItem item) {
			this.KnowledgeItem = item;
		}

		/**
		 * Runs the network or file read and link rewriting on the background thread.
		 */
		protected ArrayList<String> doInBackground(String... urls) {

			ArrayList<String> mappingList = getUrlFromHtml(urls[0]);

			return mappingList;
		}

		protected void onPreExecute() {

			// A non-cancelable spinner blocks input until the page is processed.
			progressDialog = new ProgressDialog(getActivity());
			String loadingplswaittext = LocalizationCommonMessages.getInstance()
					.getLocalised_loadingplswait_text();
			if (loadingplswaittext == null) {
				progressDialog.setMessage("Loading Please wait...");
			} else {
				progressDialog.setMessage(loadingplswaittext);
			}
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			if (!getActivity().isFinishing() && progressDialog != null) {
				progressDialog.show();
			}
		}

		protected void onPostExecute(ArrayList<String> result) {

			try {
				if (progressDialog != null && !getActivity().isFinishing()) {
					progressDialog.dismiss();
				}

				// An empty link list opens nothing; the toast appears only when there is no
				// connection.
				if (result == null || result.size() <= 0) {

					if (!ConnectionManager.getInstance().isInternetAvailable(
							getActivity())) {
						Toast.makeText(getActivity(),
								"Unable to Open,please download again..",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				Intent intent = new Intent(getActivity(),
						KCIndexWebViewActivity.class);
				boolean isConnected = ConnectionManager.getInstance()
						.isInternetAvailable(getActivity());

				intent.putExtra("title", getLocalizationString());
				// Under the upgrade feature each link is cut to a relative path by removing the
				// app base URL or a second fixed host prefix; links matching neither are dropped.
				if (AccessControlManager.getInstance().isFeatureIncluded(
						getActivity(), "FEATURE_UPGRADE_SB_KNOWLEDGE")) {
					String relavtiveUrl = null;
					ArrayList<String> urllist = new ArrayList<>();

					if (result != null && result.size() > 0) {

						for (int i = 0; i < result.size(); i++) {
							relavtiveUrl = null;
							if (result
									.get(i)
									.contains(
											CommonUtilities
													.getInstance()
													.getBaseURL(
															KCGlobalSearchResultsFragment.this
																	.getActivity()))) {
								relavtiveUrl = result
										.get(i)
										.replace(
												CommonUtilities
														.getInstance()
														.getBaseURL(
																KCGlobalSearchResultsFragment.this
																		.getActivity()),
												"");
							} else if (result.get(i).contains(
									"https://devserver.example")) {

								relavtiveUrl = result.get(i).replace(
										"https://devserver.example", "");
							}
							if (relavtiveUrl != null) {
								urllist.add(relavtiveUrl.trim());
							}

						}
					}
					String json = Utils.getInstance().getGson()
							.toJson(urllist);
					// The link list and parsed page go to static fields of KCSummeryListFragment,
					// not the intent, so only one index page can be in flight at a time.
					KCSummeryListFragment.LIST_OF_URLS = json;

					intent.putExtra("inner_url", urllist.get(0));

				} else {
					String json = Utils.getInstance().getGson().toJson(result);
					KCSummeryListFragment.LIST_OF_URLS = json;

					intent.putExtra("inner_url", result.get(0));

				}
				// document2 was filled by getUrlFromHtml in doInBackground and is read here after
				// the task has finished.
				if (document2 != null) {
					KCSummeryListFragment.DOCUMENT = document2.toString();
				}

				if (KnowledgeItem != null && KnowledgeItem.getId() != null) {
					intent.putExtra("item_id", KnowledgeItem.getId()
							.toString());
				}
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Last parsed index page, shared between the background step and onPostExecute.
	 */
	Document document2;

	/**
	 * Loads an index page and rewrites it in place. The title text is cleared, a named stylesheet
	 * link points to a hosted copy, and each absolute link inside a list item is tagged and given
	 * an id. It returns the tagged links in page order, or an empty list on any error.
	 */
	private ArrayList<String> getUrlFromHtml(String mainPageUrl) {
		ArrayList<String> urlList = new ArrayList<String>();

		try {

			if (ConnectionManager.getInstance().isInternetAvailable(
					getActivity())) {
				// Online, the page is fetched with the app cookie; offline, the URL is treated as
				// a local file URI and parsed from disk.
				document2 = Jsoup
						.connect(mainPageUrl)
						.header("Cookie",
								CommonUtilities.getInstance().getAppCookie(
										getActivity())).get();

			} else {

				document2 = Jsoup.parse(
						FileUtils.getFile(getActivity(), Uri.parse(mainPageUrl)),
						"UTF-8");
			}


			if (document2 != null) {
				// Clears only the first child text node of the first title bar heading; the node
				// must be a text node or the cast throws and the catch below returns the list
				// gathered so far.
				Elements titleElements = document2.select("h1.titlebar");
				if (titleElements != null && titleElements.size() > 0) {

					Element element = titleElements.get(0);
					if (element != null && element.childNodes() != null
							&& element.childNodes().size() > 0) {
						TextNode textNode = (TextNode) element.childNodes().get(
								0);

						if (textNode != null) {

							textNode.text("");
						}
					}
				}

				
				// Only the first link with that exact stylesheet name is rewritten, then the loop
				// stops.
				Elements metaElements = null;
				Elements headlinks = document2.select("head");
				if (headlinks != null) {
					metaElements = headlinks.select("link");
				}

				if (metaElements != null) {
					for (Element e : metaElements) {

						if (e.attr("href") != null) {

							if (e.attr("href").equalsIgnoreCase(
									"AGCOTopic.v3.css")) {

								e.attr("href",
										"https://stylecdn.example/styles/AGCOTopic.v3.css");

								break;
							}
						}

					}
				}

				// Only anchors inside list items are considered, and relative hrefs are left
				// unchanged.
				Elements sds = document2.select("li");
				Elements links = new Elements();
				if (sds != null) {
					links = sds.select("a[href]");

				}

				// Each absolute link gets a unique suffix and id so it can be located later
				if (links != null && links.size() > 0) {
					for (int no = 0; no < links.size(); no++) {

						if (links.get(no).attr("href").startsWith("http")) {
							// The list stores hrefs with a suffix added, so this check against the
							// bare href never finds a match. Each absolute link gets "_balu_" plus
							// its index, and an id equal to that index. For example, link 3
							// becomes "<href>_balu_3" with id "3".
							if (urlList.contains(links.get(no).attr("href"))) {

							} else {

								System.out
										.println("html urls--------------- "
												+ links.get(no).attr("href"));

								urlList.add(links.get(no).attr("href")
										+ "_balu_" + no);

								String href = links.get(no).attr("href")
										+ "_balu_" + no;

								links.get(no).attr("href", href);

								links.get(no).attr("style",
										"text-decoration:none");

								links.get(no).attr("id", no + "");

							}

						}
					}
				}
			}

		} catch (IOException exception) {

			exception.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return urlList;
	}

	/**
	 * Maps the item source to a localized screen title. Five known sources use their label keys,
	 * any other source is returned as it is, and a null source gives null.
	 */
	private String getLocalizationString() {

		if (KnowledgeCenterSpecs.getInstance().getItemSrc() != null) {
			if (KnowledgeCenterSpecs.getInstance().getItemSrc()
					.equalsIgnoreCase("sb_Faults")) {
				return LocalizationHelper.getInstance().getLocaleString(
						getString(R.string.KC_Label_Fault_Codes),
						getString(R.string.fault_codes));

			} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
					.equalsIgnoreCase("SB_OPERATORMANUALS")) {
				return LocalizationHelper.getInstance().getLocaleString(
						getString(R.string.KC_Label_Operator_Manuals),
						getString(R.string.operator_manuals));

			} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
					.equalsIgnoreCase("sb_ServiceBulletins")) {
				return LocalizationHelper.getInstance().getLocaleString(
						getString(R.string.KC_Label_serviceBulletin),
						getString(R.string.service_bulletins));

			} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
					.equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
				return LocalizationHelper.getInstance().getLocaleString(
						getString(R.string.KC_Label_Workshop_Manuals),
						getString(R.string.workshop_manuals));

			} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
					.equalsIgnoreCase("sb_assembly_instructions")) {
				return LocalizationHelper.getInstance().getLocaleString(
						getString(R.string.KC_Label_Assembly_Instructions),
						getString(R.string.assembly_instructions));

			} else {
				return KnowledgeCenterSpecs.getInstance().getItemSrc();

			}

		}

		return null;

	}

	/**
	 * Downloads the selected file to app storage and opens it in another app. It reads
	 * selected_accessUrl and selected_contentType from the fragment, and a failed download only
	 * shows a toast.
	 */
	private class AsynkTaskClass extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		String contentAsString;
		boolean downloadFailed;

		public AsynkTaskClass(AppCompatActivity context) {
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Downloading file, please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			try {
				// The URL joins the service base URL property with the access URL that handleTopic
				// stored.
				String baseUrl = KnowledgeCenterSpecs.getInstance()
						.kc_service_properties.getProperty("base.url");
				URL url = new URL(baseUrl + selected_accessUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Read timeout 10 s, connect timeout 15 s.
				conn.setReadTimeout(10000
				/* milliseconds */);
				conn.setConnectTimeout(15000
				/* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();

				int response = conn.getResponseCode();

				is = conn.getInputStream();
				// Every download uses one fixed file name, so the old file is deleted first and
				// cannot be mistaken for the new one.
				File file = new File(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance()
								.getExternalFilesDir("/download")
								+ "/Files");
				File toDelete = new File(file, "docusharefile");
				if (toDelete.exists()) {
					toDelete.delete();
				}

				// Writing goes ahead if the folder was just created or already exists.
				if ((file.mkdirs()) || (file.isDirectory())) {
					InputStream inputStream = null;
					BufferedInputStream in = null;
					FileOutputStream out = null;
					try {

						inputStream = conn.getInputStream();
						in = new BufferedInputStream(inputStream, 5 * 1024);
						out = new FileOutputStream(file + "/" + "docusharefile");
						// Copies in 1 KB chunks until read returns -1.
						byte data[] = new byte[1024];

						int count;
						while ((count = inputStream.read(data)) != -1) {
							
							out.write(data, 0, count);

						}
					} catch (Exception e) {
						e.printStackTrace();
						downloadFailed = true;
					} finally {
						FileUtils.closeQuietly(in);
						FileUtils.closeQuietly(out);
						FileUtils.closeQuietly(inputStream);
						conn.disconnect();
						// A partial file is deleted, so onPostExecute never opens a truncated
						// copy.
						if (downloadFailed) {
							new File(file, "docusharefile").delete();
						}
					}
				}
				if (is != null) {
					is.close();
				}

			} catch (IOException ex) {
				ex.printStackTrace();
				downloadFailed = true;
			}
			return contentAsString;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before either the failure toast or the open.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (downloadFailed) {
				Toast.makeText(KnowledgeCenterSpecs.getInstance().getActivityInstance(),
						"Unable to Open,please download again..",
						Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(
					KnowledgeCenterSpecs.getInstance().getActivityInstance()
							.getExternalFilesDir("/download")
							+ "/Files/docusharefile");

			try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// The file is shared through the FileProvider with authority package name plus
			// ".provider", so the provider must be declared under that authority; the read grant
			// lets the receiving app open it.
			intent.setDataAndType(FileProvider.getUriForFile(KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					KnowledgeCenterSpecs.getInstance().getActivityInstance().getPackageName() + ".provider", file),
			selected_contentType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent in = Intent.createChooser(intent, "Choose to open");													
								// With a matching app the chooser lists it; without one a chooser
								// titled to say no app was found is still shown. A missing
								// activity is caught and ignored.
								if (intent.resolveActivity(KnowledgeCenterSpecs
										.getInstance().getActivityInstance()
										.getPackageManager()) != null) {
									startActivity(in);
								} else {
									startActivity(Intent.createChooser(intent,
											"No App found"));
								}
				
								} catch (ActivityNotFoundException e) {
					
								}

			
		}
	}

	/**
	 * Info dialog for a content type that cannot be opened.
	 */
	private void showDialog_fileNotSupported() {
		CommonUtilities.getInstance().showDialog(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				null, KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.getString(R.string.KC_INFO),
				KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.getString(R.string.KC_FILE_NOT_SUPPORTED),
				KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.getString(R.string.KC_OK));

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds one display model per result row and sets a new adapter. Missing rows, card keys or
	 * labels make it return without touching the list. Header, body and footer keys from the card
	 * layout decide which attributes become the title, summary and detail line.
	 */
	private void makeKCListForAdapter(final HashMap<String, String> resultAttMap,
			final String item_id, final DisplayKeys displayKeys) {
		if (kcResultList == null || displayKeys == null
				|| resultAttMap == null) {
			return;
		}
		if (kcObjectsList != null) {
			kcObjectsList.clear();

		} else {
			kcObjectsList = new ArrayList<KCResultsListModel>();
		}
		List<Key> headerList = displayKeys.getHeader();
		List<Key> bodyList = displayKeys.getBody();
		List<Key> footerList = displayKeys.getFooter();
		// Null rows are skipped, so models can be fewer than rows.
		for (int i = 0; i < kcResultList.size(); i++) {
			if (kcResultList.get(i) == null) {
				continue;
			}

			Attributes[] attDatas = kcResultList.get(i).getAttributes();
			KCResultsListModel model = new KCResultsListModel();
			// Fixed attribute names fill the model's type, URL, guided-map flag, brand, extra
			// title, index type, id, document type and rating.
			for (int j = 0; j < attDatas.length; j++) {
				if (attDatas[j].getName().equalsIgnoreCase("contentType")) {
					model.setContentType(attDatas[j].getValue());
				}

				else if (attDatas[j].getName().equalsIgnoreCase("accessURL")) {
					model.setAccessUrl(attDatas[j].getValue());
					if (attDatas[j].getValue() != null) {
						if (attDatas[j].getValue().contains(
								"/guidedMap/retrieve"))
							model.setGuidedMap(true);
						else
							model.setGuidedMap(false);
					}

				}

				else if (attDatas[j].getName().equalsIgnoreCase(
						"brand_strings")) {
					model.setBrand(attDatas[j].getValue());
				}

				else if (attDatas[j].getName().equalsIgnoreCase(
						"addlTitle_string")) {
					if (attDatas[j].getValue() != null) {
						model.setAdditionalTitle(String.valueOf(Html
								.fromHtml(attDatas[j].getValue())));
					}

				}

				else if (attDatas[j].getName().equalsIgnoreCase(
						"indexProcessType")) {
					model.setIndexProcessType(attDatas[j].getValue());
				}

				else if (attDatas[j].getName().equalsIgnoreCase("master_Id")) {
					// master_Id fills both the master id and the id, and the download flag is 1
					// when that id is among the stored offline ids.
					model.setMaster_Id(attDatas[j].getValue());
					model.setId(attDatas[j].getValue());
					boolean isTrue = isRecordDownloaded(attDatas[j].getValue());// For
																				// showing
																				// download
																				// Button

					if (isTrue) {
						model.setDownloadStatus(1);
					} else {
						model.setDownloadStatus(0);
					}
					
			
				}

				else if (attDatas[j].getName().equalsIgnoreCase("documentTypes")) {
					model.setDocumentType(attDatas[j].getValue());
				}
				else if (attDatas[j].getName().equalsIgnoreCase("overallRating")) {
			Log.d("TAG", "makeKCListForAdapter: overAllRating "+attDatas[j].getValue());
				model.setOverallRating(attDatas[j].getValue());
				}

			}
			// Footer values are joined as "label:value | "; the trimmed text then loses its last
			// two characters, so "A:1 | B:2 | " becomes "A:1 | B:2 " and is stored after each
			// match.
			String res = "";
			for (int k = 0; k < footerList.size(); k++) {
				for (int j = 0; j < attDatas.length; j++) {
					if (footerList.get(k).getKey()
							.equalsIgnoreCase(attDatas[j].getName())
							&& attDatas[j].getValue() != null
							&& !attDatas[j].getValue().equalsIgnoreCase(" ")) {

						res += getResultAttaributeValue(attDatas[j].getName(),
								attDatas[j].getValue())
								+ " | ";
						model.setResultDetails(res.trim().substring(0,
								res.length() - 2));
					}
				}
			}
			// Each matching body key overwrites the summary, so the last match in header-list and
			// attribute order is kept, with HTML stripped.
			for (int k = 0; k < bodyList.size(); k++) {
				for (int j = 0; j < attDatas.length; j++) {
					if (bodyList.get(k).getKey()
							.equalsIgnoreCase(attDatas[j].getName())
							&& attDatas[j].getValue() != null) {
						model.setResultSummary(Html
								.fromHtml(attDatas[j].getValue()).toString());
					}
				}
			}

			// A title is taken from a header key or from master_Title or title attributes; the
			// loop only runs once per header key, so an empty header list leaves every title
			// unset, and the last match wins.
			for (int k = 0; k < headerList.size(); k++) {
				for (int j = 0; j < attDatas.length; j++) {
					if ((headerList.get(k).getKey()
							.equalsIgnoreCase(attDatas[j].getName())
							&& attDatas[j].getValue() != null ||

					attDatas[j].getName().equalsIgnoreCase("master_Title")
							&& attDatas[j].getValue() != null || attDatas[j]
							.getName().equalsIgnoreCase("title")
							&& attDatas[j].getValue() != null)

							&& attDatas[j].getValue() != null) {
						model.setTitle(Html.fromHtml(attDatas[j].getValue())
								.toString());
					}
				}
			}
			kcObjectsList.add(model);
		}
		
		// A new adapter is built every time, which resets the list position until
		// globalSearchListener1 selects a row.
		globalSearchResultsAdapter = new KCSearchResultsAdapter(
				(AppCompatActivity) getActivity(),
				typeFace,
				kcObjectsList,
				item_id,
				new UpdateListener() {

					@Override
					public void updateFinished(final Object temp) {
						// The adapter reports a newly saved record id here, and the refresh
						// redraws its row as downloaded.
						if (temp != null && offlineIdsList != null) {
							offlineIdsList.add(String.valueOf(temp));
							globalSearchResultsAdapter.notifyDataSetChanged();
						}
					}
				});
		listViewResults.setAdapter(globalSearchResultsAdapter);

	}

	/**
	 * Turns an attribute into "label:value" using the matching result definition. A catalog
	 * attribute with a reference shows the catalog name for the value, and any other match shows
	 * the raw value. With no matching definition only the attribute name is returned.
	 */
	private String getResultAttaributeValue(String attName, String attValue) {
		if (attName != null && !attName.trim().isEmpty()) {
			if (resultAttr != null && resultAttr.length > 0) {
				for (ResultAttribute ra : resultAttr) {
					if (ra != null && ra.getName() != null
							&& ra.getName().equalsIgnoreCase(attName)) {
						if (attValue != null && !attValue.trim().isEmpty()) {
							if (ra.getDisplayType() != null
									&& ra.getDisplayType().equalsIgnoreCase(
											"CATALOG")
									&& ra.getDisplayReference() != null) {
								return LocalizationHelper.getInstance()
										.getLocaleString(ra.getLabelCode(),
												ra.getLabel())
										+ ":"
										+ CatalogUtils.getInstance()
												.getNameFromCatalog(
														(AppCompatActivity) getActivity(),
														ra.getDisplayReference(),
														attValue);
							}
						}

						return LocalizationHelper.getInstance()
								.getLocaleString(ra.getLabelCode(),
										ra.getLabel()) + ":" + attValue;
					}
				}
			}
		}

		return attName;
	}

	/**
	 * Looks up a record by id in a given document list and reports whether its attachment is
	 * downloaded; only the first matching id is checked.
	 */
	private boolean isRecordDownloaded(List<com.couchbase.lite.Document> getDocumentList,
			String selected_id, String item_id) {
		if (getDocumentList != null && getDocumentList.size() > 0) {

			for (int i = 0; i < getDocumentList.size(); i++) {

				String id = getDocumentList.get(i).getProperty("id")
						.toString();

				Boolean isAttachmentPresent = CouchbaseHandler.getInstance()
						.isSBDocumentDownloaded(getDocumentList.get(i), item_id);

				if (id.equalsIgnoreCase(selected_id)) {
					if (isAttachmentPresent) {
						return true;
					} else {
						return false;
					}
				}

			}
		}
		return false;
	}

	/**
	 * A null id or missing offline list counts as not downloaded.
	 */
	private boolean isRecordDownloaded(String selected_id) {
		if (selected_id != null && offlineIdsList != null) {

			if (offlineIdsList.contains(selected_id)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Greys a button's text using the action bar field colour.
	 */
	private void disableView(Button tempBtn) {
		tempBtn.setTextColor(KnowledgeCenterSpecs.getInstance()
				.getActivityInstance().getResources()
				.getColor(R.color.kc_action_bar_fields_color));
	}

	/**
	 * Registers a static listener on the save service that tracks download state and redraws the
	 * list when a page has been saved.
	 */
	private void adddownloadPageListener() {
		downloadListener = new WebPageDownLoadListener() {

			@Override
			public void onWebPageDownloadStarted() {
				isDownloaded = false;

				System.out
						.println("\"Download Started, Please wait a while ...");
			}

			@Override
			public void onWebPageDownloadProgress(Integer progress) {

			}

			@Override
			public void onWebPageDownloadCompleted(boolean isSuccess) {
				System.out.println("Download Completed, and Saved Web Page.");

				isDownloaded = true;

				if (globalSearchResultsAdapter != null) {
					globalSearchResultsAdapter.notifyDataSetChanged();
				}

			}

		};

		SaveWebPageService.addListener(downloadListener);

	}

	/**
	 * Clears the shared download flag when the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		isDownloaded = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	/**
	 * Removes the listener registered in adddownloadPageListener, so the service no longer calls
	 * into this view once it is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		isDownloaded = false;

		SaveWebPageService.removeListener(downloadListener);

	}

	/**
	 * Stores the favourite flag for the current keyword as 1 or 0 and mirrors it in isFavourite.
	 */
	private void setFavourite(boolean favourite) {
		if (favourite) {
			mydbhelper.setFavourite(mSearckKey, 1);
		} else {
			mydbhelper.setFavourite(mSearckKey, 0);
		}
		isFavourite = favourite;

	}

	/**
	 * Shows the standard no-connection info dialog.
	 */
	public void showNoInternetConnectionDialog() {
		CommonUtilities.getInstance().showDialog(
				KnowledgeCenterSpecs.getInstance().getActivityInstance(),
				null,
				KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.getString(R.string.KC_INFO),
				KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.getString(R.string.KC_NETWORK_MSG),
				KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.getString(R.string.KC_OK));
	}

	/**
	 * Starts a keyword search for the current page. It builds the request from the keyword,
	 * attributes, filter selections and the product strings from the arguments, then adds flags
	 * for guest access, serial-number filtering, client and tenant options. Without a connection
	 * only the dialog is shown.
	 */
	private void getSearchData() {
		if (ConnectionManager.getInstance().isInternetAvailable(
				KnowledgeCenterSpecs.getInstance().getActivityInstance())) {
			GloabalSearch globalSearch = new GloabalSearch(mSearckKey,
					resultAttr, facetAttrs, selFacetMap, selQueryMap,
					selQueryAttrList, globalSearchListener1);
			Bundle globalSearchBundle = new Bundle();
			globalSearchBundle.putString("entityName", KnowledgeCenterSpecs
					.getInstance().getEntiityName());
			globalSearchBundle.putInt("pageIndex", mPdiPageIndex);
			globalSearchBundle.putString("brandString",

			getArguments().getString("brandString"));
			
			globalSearchBundle.putString("categoryString",

			getArguments().getString("categoryString"));
			
			globalSearchBundle.putString("modelString",

			getArguments().getString("modelString"));
			

			globalSearchBundle.putString("productserialnumberString",

					getArguments().getString("productserialnumberString"));
			
			
			// Remembers the lookup flag so onScroll can send it with later pages.
			isFromKcProdSrlLookup = getArguments().getBoolean("IS_FROM_KC_PRDT_SRL_LOOKUP");

			globalSearchBundle.putBoolean("IS_FROM_KC_PRDT_SRL_LOOKUP",
					getArguments().getBoolean("IS_FROM_KC_PRDT_SRL_LOOKUP"));
			// Guests with the locator feature are marked as not logged in for the entity-results
			// search; without the client check the request is also sent to the entity-results
			// service.
			if (!CommonUtilities.getInstance().isLogeedin(KnowledgeCenterSpecs
                    .getInstance().getActivityInstance())
					&& AccessControlManager
							.getInstance()
							.isFeatureIncluded(
									KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance(),
									"FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
				if(Utils.getInstance().isAClient("KEA")){
					
					globalSearchBundle.putBoolean("isSearchEntityResults", true);
					
					globalSearchBundle.putBoolean("isNotLogedIn", true);
				
				}else{
					globalSearchBundle.putBoolean("isFeatureFlag", false);
					globalSearchBundle.putString("offlineServiceURL", "/generic/searchEntityResults");
					globalSearchBundle.putBoolean("isSearchEntityResults", true);
					globalSearchBundle.putBoolean("isNotLogedIn", true);
				}

			}

			if (AccessControlManager
					.getInstance()
					.isFeatureIncluded(
							KnowledgeCenterSpecs.getInstance()
									.getActivityInstance(),
							"FEATURE_PRODUCTFILTER_PRODUCT_SERIAL_NUMBER_INCLUDE")) {
				isproductfilter_productserial_include = true;

				globalSearchBundle.putBoolean(
						"productfilter_product_serial_include",
						isproductfilter_productserial_include);
			}
			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"FEATURE_AGCO_CLIENT")) {

				globalSearchBundle.putBoolean("isAGCOFeatureFlag", true);
			}
			if (CXBranding.getInstance().getCxCloudConfigSource() != null
					&& CXBranding.getInstance().getCxCloudConfigSource()
							.getTenantCode() != null
					&& CXBranding.getInstance().getCxCloudConfigSource()
							.getTenantCode().equalsIgnoreCase("kcma")) {

				globalSearchBundle.putString("ATT_SEARCH_NAME", "title");
			}

			if (AccessControlManager.getInstance().isFeatureIncluded(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					"FEATURE_ELECTROLUX_CLIENT")) {
				if (KnowledgeCenterSpecs.getInstance().getItemSrc()
						.equalsIgnoreCase("SB_SERVICE_MANUALS")) {
					globalSearchBundle.putInt("pageSize", 5);

					if (AccessControlManager.getInstance().isAccessAllowed(
							KnowledgeCenterSpecs.getInstance()
									.getActivityInstance(), "INTERNAL_GROUP",
							null, null)) {

						globalSearchBundle.putString("documentTypes",
								"SF,ISF,ITT");


					} else {
						globalSearchBundle.putString("documentTypes",
								"SF");
					}

				}

			}

			// The search runs through the hosting activity's static instance, not the fragment's
			// own activity.
			globalSearch.getSearchResult(

			GlobalSearchResultDisplayActivity.getInstance(), globalSearchBundle,
					true);
		} else {
			showNoInternetConnectionDialog();
		}
	}

	/**
	 * Maps the item source to a document-type code, for example service manuals to WSM; an unknown
	 * source gives null.
	 */
	private String getDocumentTypeValue() {

		if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_ENERGY_GUIDES")) {

			return "EG";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_INTERNAL_SERVICE_FLASHES")) {

			return "ISF";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_OWNER_GUIDE")) {

			return "OG";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_PRODUCT_SPECIFICATION_SHEETS")) {

			return "PS";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_SERVICE_FLASH")) {

			return "SF";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_SERVICE_FLASH")) {

			return "SF";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_SERVICE_NEWS")) {

			return "SN";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_SERVICE_TIPS")) {

			return "ST";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_TECH_DATA_SHEET")) {

			return "TD";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_TRAINING")) {

			return "TR";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_USER_INTERFACE_GUIDES")) {

			return "UIG";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_USER_INTERFACE_INSTRUCTIONS")) {

			return "UII";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_WIRE_DIAGRAMS")) {

			return "WD";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_VIDEOS")) {

			return "VI";
		} else if (KnowledgeCenterSpecs.getInstance().getItemSrc()
				.equalsIgnoreCase("SB_SERVICE_MANUALS")) {

			return "WSM";
		} else {
			return null;
		}

	}

	/**
	 * Disables and greys the refine icon and shows the first server message, if any.
	 */
	public void handleFailureCase(ResponseMeta responseMeta) {
		refineSearchIcon.setEnabled(false);

		refineSearchIcon.setTextColor(KnowledgeCenterSpecs.getInstance()
				.getActivityInstance().getResources().getColor(R.color.gray));
		if (responseMeta != null) {
			if (responseMeta.getAppMessages().size() > 0) {
				CommonUtilities.getInstance().showDialog(

				KnowledgeCenterSpecs.getInstance().getActivityInstance(), null,

				KnowledgeCenterSpecs.getInstance().getActivityInstance()
						.getString(R.string.KC_INFO),
						responseMeta.getAppMessages().get(0).getShortDesc(),
						KnowledgeCenterSpecs.getInstance().getActivityInstance()
								.getString(R.string.KC_OK));
			}
		}

	}

	/**
	 * Searches with a prebuilt request in JSON. The request is parsed, given the current page and
	 * a default page size of 50 when none is set, and sent through GlobalSearchAsyncTaskManager.
	 * For a request without pageSize on page 2, the posted JSON carries pageIndex 2 and pageSize
	 * 50.
	 */
	public void getSearchData(String searchRequest) {
		int pageSize = 1;
		Bundle bundle = null;

		SearchRequest request = null;
		Gson gson = new Gson();
		if (searchRequest != null) {
			try {
				request = gson.fromJson(searchRequest, SearchRequest.class);
				request.setPageIndex((long) this.mPdiPageIndex);
				if (request != null && request.getPageSize() != null) {
					pageSize = request.getPageSize();
				} else {
					pageSize = 50;
					request.setPageSize(50);
					pageSize = 50;
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		bundle = new Bundle();
		if (request != null) {
			try {
				searchRequest = new Gson().toJson(request);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// If parsing failed the original string is posted unchanged and the page size stays 1.
		bundle.putString("postString", searchRequest);

		bundle.putInt("pageIndex", mPdiPageIndex);

		bundle.putInt("pageSize", pageSize);

		AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int percentage) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				// Sends the response to the same handler as keyword searches, so merging and
				// display stay the same in both paths.
				globalSearchListener1.onSearchTaskCompleted(response);

			}
		};
		new GlobalSearchAsyncTaskManager(

		KnowledgeCenterSpecs.getInstance().getActivityInstance(), bundle,
		asyncTaskListener).execute();

	}

	/**
	 * Points the shared specs at the given activity for both the current and main activity, hides
	 * the keyboard and sets the entity name again.
	 */
	public void initKCCommonMethods(AppCompatActivity context) {
		CommonUtilities manager = CommonUtilities.getInstance();
		manager.hideSoftKeyboard(context);

		KnowledgeCenterSpecs.getInstance().activityInstance = context;
		KnowledgeCenterSpecs.getInstance().mainActivityInstance = context;
		KnowledgeCenterSpecs.getInstance().setEntiityName();
	}

	/**
	 * Fetches a guided map record and opens KCGuidedListActivity with the first item's children as
	 * JSON. An empty child list opens nothing, and a non-success status shows the server messages.
	 */
	public void getGuidedList(String selected_id, final String parentTitle) {
		AsyncTaskListener guidedAsyncTaskListener = new AsyncTaskListener() {

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int percentage) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse response) {
				if (response != null) {
				try {
					if (response.getMeta() != null
							&& response.getMeta().getStatus() != null
							&& response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
						if (response.getItems() != null) {
							Gson gson = new Gson();

							KnowledgeItem[] getKCDataList = gson.fromJson(

							gson.toJson(response.getItems()),
									KnowledgeItem[].class);

							if (getKCDataList != null
									&& getKCDataList.length > 0) {

								List<KnowledgeItem> item = getKCDataList[0]
										.getChildren();
								if (item != null && item.size() > 0) {

									Intent intent = new Intent(
											KnowledgeCenterSpecs.getInstance()
													.getActivityInstance(),
											KCGuidedListActivity.class);
									intent.putExtra("GUIDED_LIST",
											gson.toJson(getKCDataList[0]
													.getChildren()));

									intent.putExtra("IS_IT_FROM_GUIDED_MAP",
											true);

									intent.putExtra("entityName",
											KnowledgeCenterSpecs.getInstance()
													.getEntiityName());

									if (parentTitle != null) {
										intent.putExtra(
												"PARENT_GUIDED_LIST_TITLE",
												parentTitle);
									}

									startActivity(intent);

								}
							}

						}
					} else {

						handleFailureData(response.getMeta());

					}

				} catch (Exception e) {

					e.printStackTrace();
				}
				}
			}

		};
		if (selected_id != null) {
			Bundle bundle = new Bundle();

			bundle.putString("SELECTED_RECORD_ID", selected_id);

			KcGuidedListAsyncTaskPost postTask = new KcGuidedListAsyncTaskPost(
					KnowledgeCenterSpecs.getInstance().getActivityInstance(),
					bundle, guidedAsyncTaskListener);

			postTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
		}

	}

	/**
	 * Joins every server message, one per line, into a single info dialog; errors while building
	 * it are only printed.
	 */
	public void handleFailureData(ResponseMeta responseMeta) {
		try {
			String messages = "";
			if (responseMeta != null && responseMeta.getAppMessages() != null
					&& responseMeta.getAppMessages().size() > 0) {
				for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
					messages += responseMeta.getAppMessages().get(i)
							.getShortDesc()
							+ "\n";

				}
				if (responseMeta != null) {
					if (responseMeta.getAppMessages().size() > 0) {

						CommonUtilities.getInstance().showDialog(

						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance(),
								null,

								KnowledgeCenterSpecs.getInstance()
										.getActivityInstance()
										.getString(
												com.selvimex.androidutils.R.string.MSG_INFO),
								messages,
								KnowledgeCenterSpecs.getInstance()
										.getActivityInstance()
										.getString(
												com.selvimex.androidutils.R.string.MSG_OK));
					}

				}

			}
		} catch (JsonSyntaxException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Handles three returns: filter results replace the list and filter state, a submitted
	 * feedback form hides the rate button, and a closed web view refreshes the downloaded ids and
	 * redraws the rows.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2448) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					isFrmFacetSearch = true;
					// All four extras must be present, or the filter result is ignored apart from
					// turning on facet mode.
					if (data.hasExtra("SEARCH_RES_JSON")
							&& data.hasExtra("RESULT_COUNT")
							&& data.hasExtra("SEL_FACET_MAP")
							&& data.hasExtra("SEL_QUERY_MAP")) {
						// TypeToken keeps the generic list type so Gson builds HomeList elements
						// rather than maps.
						Type type = new TypeToken<List<HomeList>>() {
						}.getType();
						kcResultList = (ArrayList<HomeList>) new Gson()
								.fromJson(
										data.getExtras().getString(
												"SEARCH_RES_JSON"), type);
						searchList = new HomeList[kcResultList.size()];
						searchList = kcResultList.toArray(searchList);
						selectedFacetName = data.getExtras().getString(
								"FACET_NAME");
						selectedFacetValue = data.getExtras().getString(
								"FACET_VALUE");

						txt_no_of_records.setText("Records "
								+ data.getExtras().getString("RESULT_COUNT"));

						try {
							totalNumRecors = Long.parseLong(data.getExtras()
									.getString("RESULT_COUNT").trim());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The selection maps are decoded with the runtime class of the current
						// maps, so they come back as HashMap and ArrayList.
						selFacetMap = new Gson().fromJson(
								data.getExtras().getString("SEL_FACET_MAP"),
								selFacetMap.getClass());
						selQueryMap = new Gson().fromJson(
								data.getExtras().getString("SEL_QUERY_MAP"),
								selQueryMap.getClass());
						selQueryAttrList = new Gson().fromJson(
								data.getExtras().getString("SEL_QUERY_ATTR_LIST"),
								selQueryAttrList.getClass());

						// The list is rebuilt from the filtered rows, then the index is set to 0
						// so the next scroll pages in facet mode.
						updateAdapter(kcResultList);
						mPdiPageIndex = 0;
						listViewResults.smoothScrollToPosition(0);

						if (selFacetMap != null && selFacetMap.size() > 0) {
							refineSearchIcon
									.setTextColor(KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance()
											.getResources()
											.getColor(R.color.CC_selected_tab_Color));

						} else if (selQueryMap != null && selQueryMap.size() > 0) {
							refineSearchIcon
									.setTextColor(KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance()
											.getResources()
											.getColor(R.color.CC_selected_tab_Color));
						} else if (selQueryAttrList != null
								&& selQueryAttrList.size() > 0) {
							refineSearchIcon
									.setTextColor(KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance()
											.getResources()
											.getColor(R.color.CC_selected_tab_Color));
						} else {
							refineSearchIcon.setTextColor(KnowledgeCenterSpecs
									.getInstance().getActivityInstance()
									.getResources()
									.getColor(R.color.gray));
						}

					}

				}
			}
		}else if (requestCode == 9001) {
			if (resultCode == Activity.RESULT_OK) {
				// The rate button is hidden only when the form reports it was submitted.
				if(data != null && data.hasExtra("IS_FORM_SUBMITTED") && data.getExtras().getBoolean("IS_FORM_SUBMITTED")){
					btnRateResults.setVisibility(View.INVISIBLE);
				}
				
			}
		}else if (requestCode == 2222) {
			
			System.out.println("@@@kim refreshing the adapter");

			// Runs for any result code, so the downloaded marks follow downloads made inside the
			// web view.
			updateOfflineDownloadList();

		if (kcResultList != null) {

				updateAdapter(kcResultList);

			}
		}

	}

	/**
	 * Rebuilds the adapter from a given result list, reading the card layout through the shared
	 * asset loader; any error is logged and the current list is left as it is.
	 */
	private void updateAdapter(ArrayList<HomeList> results) {

		if (results != null) {

			try {
				String jsonDisplayKeys = CommonUtilities.getInstance()
						.getJsonFromLoaddedAssets(getActivity(),
								"kc_result_card.json");

				DisplayKeys displayKeys = new Gson().fromJson(jsonDisplayKeys,
						DisplayKeys.class);
				String selectedSBName = CouchbaseHandler.getInstance()
						.getSBNameFromEntityName(
								KnowledgeCenterSpecs.getInstance()
										.getEntiityName());
				CDBOfflineDataHolder.getInstance().setSelectedSBName(
						selectedSBName);
				// labelsMap is only built when it is null. A map that already exists is reused as
				// it is.
				if (labelsMap == null && resultAttr != null) {
					labelsMap = new HashMap<String, String>();

					for (int i = 0; i < resultAttr.length; i++) {

						labelsMap.put(resultAttr[i].getName(),
								resultAttr[i].getLabel());
					}
				}
				makeKCListForAdapter(labelsMap, selectedSBName, displayKeys);

			} catch (Exception e) {
				com.couchbase.lite.util.Log.e("ERROR - AE", "" + e.toString());
			}

		}
	}

	/**
	 * Replaces the checkbox texts with localized labels when they exist, otherwise the layout
	 * texts stay.
	 */
	private void displayLocaleLabels(final View parentView) {

		if (LocalizationHelper
				.getInstance()
				.getLabelDisplayValue(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance().getResources()
								.getString(R.string.KC_LABEL_HIDE_SUMMARY)) != null) {
			hideSummary
					.setText(LocalizationHelper
							.getInstance()
							.getLabelDisplayValue(
									KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance()
											.getResources()
											.getString(
													R.string.KC_LABEL_HIDE_SUMMARY)));
		}
		if (LocalizationHelper
				.getInstance()
				.getLabelDisplayValue(
						KnowledgeCenterSpecs.getInstance()
								.getActivityInstance().getResources()
								.getString(R.string.KC_LABEL_HIDE_META_DATA)) != null) {
			hideMetaData
					.setText(LocalizationHelper
							.getInstance()
							.getLabelDisplayValue(
									KnowledgeCenterSpecs
											.getInstance()
											.getActivityInstance()
											.getResources()
											.getString(
													R.string.KC_LABEL_HIDE_META_DATA)));
		}
	}

	/**
	 * Rebuilds the downloaded id list from the local document store as a new list, in the same way
	 * as onCreateView.
	 */
	private void updateOfflineDownloadList() {
		String sbName = CouchbaseHandler.getInstance().getSBNameFromEntityName(
				KnowledgeCenterSpecs.getInstance().getEntiityName());
		List<com.couchbase.lite.Document> documents = CouchbaseHandler.getInstance()
				.getSBDocuments(sbName);
		offlineIdsList = new ArrayList<String>();
		if (documents != null && !documents.isEmpty()) {
			for (com.couchbase.lite.Document document : documents) {

				if (document != null && document.getProperty("id") != null) {
					offlineIdsList.add(String.valueOf(document
							.getProperty("id")));
				}
			}
		}
	}
}
