package com.selvimex.domain.savedsearchdetail;

import java.util.List;

/**
 * One item of the entity-definition reply: the entity's search definition, or its own result
 * columns and result definition string.
 */
public class SavedSearchDetailItem {

	private SearchEntityDefn searchEntityDefn;
	private ResultAttribute[] resultAttributes;
	private String resultDefn;
	private List<String> facetAttrs;

	public SearchEntityDefn getSearchEntityDefn() {
		return searchEntityDefn;
	}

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
