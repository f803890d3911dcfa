package com.selvimex.common;

/**
 * One action tile of a smart block's overview: its name (what the overview acts on), the label
 * shown, and for a web-view action the page it opens.
 */
public class ActionItem {

	private String name;
	private String label;
	private String webUrl;

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label != null ? label : name;
	}

	public String getWebUrl() {
		return webUrl;
	}
}
