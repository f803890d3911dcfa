package com.selvimex.knowledgecenter.adapter;

/**
 * Former list adapter of the knowledge results, declared by the results screen but no longer used;
 * the rows are shown by {@link KCSearchResultsAdapter}.
 */
public class KCSearchResultsDisplayAdapter {
}
