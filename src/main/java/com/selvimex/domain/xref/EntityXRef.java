package com.selvimex.domain.xref;

import java.util.List;

/**
 * A cross-reference request: the xref type (e.g. "FormType") and the criteria its records must meet.
 */
public class EntityXRef {

	private boolean allCatalog;
	private String type;
	private List<EntityXRefCriteria> criteriaList;

	public boolean isAllCatalog() {
		return allCatalog;
	}

	public void setAllCatalog(boolean allCatalog) {
		this.allCatalog = allCatalog;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<EntityXRefCriteria> getCriteriaList() {
		return criteriaList;
	}

	public void setCriteriaList(List<EntityXRefCriteria> criteriaList) {
		this.criteriaList = criteriaList;
	}
}
