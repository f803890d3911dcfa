package com.selvimex.domain;

/**
 * One filter of a search: attribute name, value and condition (EQ, CONTAINS, …).
 */
public class SearchRequestAttribute {

	private String name;
	private String value;
	private String condition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
