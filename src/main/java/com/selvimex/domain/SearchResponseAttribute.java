package com.selvimex.domain;

/**
 * One result attribute of a search response definition: its name.
 */
public class SearchResponseAttribute {

	private String name;

	public String getName() {
		return name;
	}
}
