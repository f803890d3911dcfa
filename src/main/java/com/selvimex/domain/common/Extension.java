package com.selvimex.domain.common;

/**
 * The extension record of an entity: free code, date-time and value slots set by the integration
 * that created the entity.
 */
public class Extension extends MizeSceEntity {

	private static final long serialVersionUID = 1L;

	private String extn01Code;
	private String extn01DateTime;
	private String extn03Value;

	public String getExtn01Code() {
		return extn01Code;
	}

	public String getExtn01DateTime() {
		return extn01DateTime;
	}

	public String getExtn03Value() {
		return extn03Value;
	}
}
