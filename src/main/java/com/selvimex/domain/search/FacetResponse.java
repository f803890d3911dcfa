package com.selvimex.domain.search;

import java.util.Map;

/**
 * One facet of a search answer: its name and the count of matches for each of its values.
 */
public class FacetResponse {
	private String name;
	private Map<String, Long> values;

	public String getName() {
		return name;
	}

	public Map<String, Long> getValues() {
		return values;
	}
}
