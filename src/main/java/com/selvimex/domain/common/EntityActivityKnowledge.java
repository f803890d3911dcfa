package com.selvimex.domain.common;

/**
 * A knowledge item linked to an activity: its id, title, type and the address it opens at.
 */
public class EntityActivityKnowledge extends MizeSceEntity {

	private static final long serialVersionUID = 1L;

	private String title;
	private String typeName;
	private String accessUrl;

	public String getTitle() {
		return title;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getAccessUrl() {
		return accessUrl;
	}
}
