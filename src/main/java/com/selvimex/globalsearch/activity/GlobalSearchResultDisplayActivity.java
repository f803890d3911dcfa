package com.selvimex.globalsearch.activity;

import android.os.Bundle;

/**
 * The global search screen: the knowledge search screen started as a global search (its keyword
 * entry, then its results), with mSearckKey as the keyword to edit.
 */
public class GlobalSearchResultDisplayActivity extends
		com.selvimex.knowledgecenter.activity.GlobalSearchResultDisplayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("isFromGlobalSearch", true);
		if (getIntent().getStringExtra("search_text") == null) {
			getIntent().putExtra("search_text", getIntent().getStringExtra("mSearckKey"));
		}
		super.onCreate(savedInstanceState);
	}

	/** The smart block a smart block's search tile asks to search (set with the intent's "selectedSmartBlock"). */
	public static String smartBlockToSearch;
}
