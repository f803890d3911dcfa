package com.selvimex.domain;

import java.util.List;

/**
 * A search sent to the back-end: the entity, the page and the attribute filters.
 */
public class SearchRequest {

	private String entityName;
	private long pageIndex;
	private int pageSize;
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

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<SearchRequestAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<SearchRequestAttribute> attributes) {
		this.attributes = attributes;
	}
}
