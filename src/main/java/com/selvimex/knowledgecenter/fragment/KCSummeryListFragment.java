package com.selvimex.knowledgecenter.fragment;

import androidx.fragment.app.Fragment;

/**
 * Hands a book's index over to the index screen: the JSON list of its topic links and the HTML
 * of the index page.
 */
public class KCSummeryListFragment extends Fragment {

	public static String LIST_OF_URLS;
	public static String DOCUMENT;
}
