package com.selvimex.domain.xref;

/**
 * One result of a cross-reference lookup: a code and its display name.
 */
public class EntityXRefResult {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
