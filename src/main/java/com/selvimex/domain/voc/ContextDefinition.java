package com.selvimex.domain.voc;

import java.util.List;

/**
 * The context fields a feedback record carries about its entity.
 */
public class ContextDefinition {

	private List<ContextField> contextFields;

	public List<ContextField> getContextFields() {
		return contextFields;
	}

	public void setContextFields(List<ContextField> contextFields) {
		this.contextFields = contextFields;
	}

	private Long entityId;

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}
}
