package com.selvimex.knowledgecenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.knowledgecenter.db.KCDataBaseHelper;

/**
 * Keyword entry of the knowledge search: the search field in the action bar. A keyword entered
 * there (or given as search_text with IS_QUICK_SEARCH or go_to_results) is stored with its
 * favourite flag and opens {@link KCGlobalSearchResultsFragment} with the arguments plus
 * search_text and isFavourite; a smart block's search (selectedSmartBlock) lists its records here.
 */
public class KCSearchKeyWordsFragment extends Fragment {

	private EditText searchEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kc_search_keywords_layout, container, false);
		ActionBar actionBar = GlobalSearchResultDisplayActivity.getInstance().getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View bar = actionBar.getCustomView();
		searchEditText = (EditText) bar.findViewById(R.id.searchfield);
		LinearLayout keywordsLayout = (LinearLayout) bar.findViewById(R.id.layout_dynamic_keywords_display);
		keywordsLayout.removeAllViews();
		keywordsLayout.setVisibility(View.GONE);
		bar.findViewById(R.id.dummyView).setVisibility(View.GONE);
		bar.findViewById(R.id.button_favourite).setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.requestFocus();

		Button backArrow = (Button) bar.findViewById(R.id.back_arrow);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		Button clearText = (Button) bar.findViewById(R.id.button_clear_txt);
		clearText.setVisibility(View.VISIBLE);
		clearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					search(searchEditText.getText().toString());
					return true;
				}
				return false;
			}
		});

		Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
		String searchText = arguments.getString("search_text");
		if (searchText != null) {
			searchEditText.setText(searchText);
			searchEditText.setSelection(searchText.length());
		}
		if (searchText != null && (arguments.getInt("go_to_results") == 1
				|| arguments.getBoolean("IS_QUICK_SEARCH", false))) {
			// Goes to the results once; coming back from them shows the keyword entry.
			arguments.putInt("go_to_results", 0);
			arguments.putBoolean("IS_QUICK_SEARCH", false);
			search(searchText);
		}
		return rootView;
	}

	/**
	 * Opens the results of a non-empty keyword, stored first if new; searching a smart block, shows
	 * the block's records that hold the keyword (all of them for an empty one) below the field.
	 */
	void search(String keyword) {
		keyword = keyword.trim();
		Fragment blockResults = com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity.blockResults(getArguments(), keyword);
		if (blockResults != null) {
			getChildFragmentManager().beginTransaction().replace(R.id.kc_search_block_results, blockResults).commit();
			return;
		}
		if (keyword.isEmpty()) {
			return;
		}
		KCDataBaseHelper dbHelper = GlobalSearchResultDisplayActivity.getInstance().getMyDBHelper();
		int favourite = 0;
		if (dbHelper.isExist(keyword)) {
			favourite = dbHelper.isFavourite(keyword);
		} else {
			dbHelper.saveKeyWord(keyword, favourite);
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
		Bundle arguments = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
		arguments.putString("search_text", keyword);
		arguments.putInt("isFavourite", favourite);
		KCGlobalSearchResultsFragment fragment = new KCGlobalSearchResultsFragment();
		fragment.setArguments(arguments);
		getFragmentManager().beginTransaction().replace(R.id.display_result, fragment).commit();
	}
}
