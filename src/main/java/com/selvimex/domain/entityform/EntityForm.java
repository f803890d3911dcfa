package com.selvimex.domain.entityform;

import com.selvimex.domain.form.FormInstance;

/**
 * A form filled for an entity (e.g. technician onboarding): its id, status and form instance.
 */
public class EntityForm {

	private Long id;
	private String status;
	private FormInstance formInstance;

	public Long getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public FormInstance getFormInstance() {
		return formInstance;
	}

	public void setFormInstance(FormInstance formInstance) {
		this.formInstance = formInstance;
	}
}
