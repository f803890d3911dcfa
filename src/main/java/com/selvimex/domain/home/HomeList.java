package com.selvimex.domain.home;

/**
 * One row of a search result list, as name/value attributes.
 */
public class HomeList {

	private Attributes[] attributes;

	public Attributes[] getAttributes() {
		return attributes;
	}

	private com.selvimex.domain.search.FacetResponse[] facets;

	public com.selvimex.domain.search.FacetResponse[] getFacets() {
		return facets;
	}
}
