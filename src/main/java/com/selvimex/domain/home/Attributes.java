package com.selvimex.domain.home;

/**
 * A name/value attribute of a result row.
 */
public class Attributes {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
