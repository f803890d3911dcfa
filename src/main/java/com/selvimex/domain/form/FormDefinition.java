package com.selvimex.domain.form;

/**
 * The definition of a form as the back-end sends it.
 */
public class FormDefinition {

	private String statusCode;

	public String getStatusCode() {
		return statusCode;
	}

	private Form form;

	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}
}
