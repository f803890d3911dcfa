package com.selvimex.domain.attachmentandcomments;

/**
 * A name/value attribute of an entity whose attachments and comments are shown.
 */
public class GlobalAttributes {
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
