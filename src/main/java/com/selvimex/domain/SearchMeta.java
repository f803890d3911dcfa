package com.selvimex.domain;

import java.util.List;

/**
 * The result definition sent with a search: the columns the server is asked to return.
 */
public class SearchMeta {

	private List<SearchResponseAttribute> attributes;

	public List<SearchResponseAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<SearchResponseAttribute> attributes) {
		this.attributes = attributes;
	}
}
