package com.selvimex.domain.voc;

/**
 * One name/value context field of a feedback record.
 */
public class ContextField {

	private String name;
	private String value;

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
}
