/*
 * Holds a search sent to the back-end: the entity name, the page index and size, the attribute
 * filters and the result definition of columns to return. pageIndex and resultDefn can only be
 * set. pageSize is an Integer and stays null until set, while pageIndex starts at 0.
 */
package com.selvimex.domain;

import java.util.List;

/**
 * A search sent to the back-end: the entity, the page and the attribute filters.
 */
public class SearchRequest {

	private String entityName;
	private long pageIndex;
	private Integer pageSize;
	private List<SearchRequestAttribute> attributes;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setPageIndex(long pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<SearchRequestAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<SearchRequestAttribute> attributes) {
		this.attributes = attributes;
	}

	private SearchMeta resultDefn;

	public void setResultDefn(SearchMeta resultDefn) {
		this.resultDefn = resultDefn;
	}
}
