/*
 * A plain data holder for a form definition: the Form body, the form's code and version, and a
 * second, temporary code and version pair. Every field starts null, and no method checks, converts
 * or derives a value.
 */
package com.selvimex.domain.form;

/**
 * The definition of a form as the back-end sends it.
 */
public class FormDefinition {

	/**
	 * This class never assigns statusCode; it has a getter but no setter.
	 */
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

	private String formCode;
	private String versionNumber;
	/**
	 * The temporary pair is kept apart from formCode and versionNumber, so setting one pair leaves
	 * the other unchanged.
	 */
	private String tempFormCode;
	private String tempVersionNumber;

	public String getFormCode() {
		return formCode;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setTempFormCode(String tempFormCode) {
		this.tempFormCode = tempFormCode;
	}

	public void setTempVersionNumber(String tempVersionNumber) {
		this.tempVersionNumber = tempVersionNumber;
	}
}
