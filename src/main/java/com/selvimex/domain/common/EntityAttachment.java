package com.selvimex.domain.common;

/**
 * A file attached to an entity or activity: its name, type and the address it is fetched from.
 */
public class EntityAttachment extends MizeSceEntity {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fileType;
	private String url;

	public String getName() {
		return name;
	}

	public String getFileType() {
		return fileType;
	}

	public String getUrl() {
		return url;
	}
}
