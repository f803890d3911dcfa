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

	/** The filter of the name, value and condition. */
	public static SearchRequestAttribute of(String name, String value, String condition) {
		SearchRequestAttribute attribute = new SearchRequestAttribute();
		attribute.setName(name);
		attribute.setValue(value);
		attribute.setCondition(condition);
		return attribute;
	}
}
