package com.selvimex.domain.savedsearchdetail;

import java.util.List;

/**
 * An entity's search definition: its result columns (inline or as a JSON result definition
 * string) and its facet attributes.
 */
public class SearchEntityDefn {

	private ResultAttribute[] resultAttributes;
	private String resultDefn;
	private List<String> facetAttrs;

	public ResultAttribute[] getResultAttributes() {
		return resultAttributes;
	}

	public String getResultDefn() {
		return resultDefn;
	}

	public List<String> getFacetAttrs() {
		return facetAttrs;
	}
}
