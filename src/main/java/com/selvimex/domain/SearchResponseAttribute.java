/*
 * Holds one result column's definition as plain strings set through its setters. Of all the
 * fields, only the name can be read back, through getName.
 */
package com.selvimex.domain;

/**
 * One column of a search's result definition; flags are kept as the server's strings.
 */
public class SearchResponseAttribute {

	private String name;
	private String type;
	private String label;
	/**
	 * hidden, active, sortable and searchable hold text, not booleans, so a reader compares
	 * strings. The class neither checks nor converts the value it is given.
	 */
	private String hidden;
	private String active;
	private String sortable;
	/**
	 * labelCode is stored next to label and set on its own; nothing here ties the two together.
	 */
	private String labelCode;
	private String displayType;
	private String alignment;
	private String searchable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setSortable(String sortable) {
		this.sortable = sortable;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public void setSearchable(String searchable) {
		this.searchable = searchable;
	}
}
