package com.selvimex.domain.form;

/**
 * A filled form: the definition it was made from.
 */
public class FormInstance {

	private FormDefinition formDefinition;

	public FormDefinition getFormDefinition() {
		return formDefinition;
	}

	public void setFormDefinition(FormDefinition formDefinition) {
		this.formDefinition = formDefinition;
	}
}
