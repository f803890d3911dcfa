package com.selvimex.domain.form;

/**
 * The definition of a form as the back-end sends it.
 */
public class FormDefinition {

	private String statusCode;

	public String getStatusCode() {
		return statusCode;
	}
}
