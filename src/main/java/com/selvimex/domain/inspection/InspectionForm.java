/*
 * Holds one inspection record: its id and status fields, the filled form instance and a list of
 * entity attachments. Accessors read and replace fields directly, with no checks. The attachments
 * list starts empty; every other reference field starts null. A later group of fields, for
 * category, type, inspector and requestor, is filled through setters, and createdDate has only a
 * getter.
 */
package com.selvimex.domain.inspection;

import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.form.FormInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * An inspection (PDI) record: its id and code, status, last update, the filled form and the
 * entity-level attachments; syncStatus tells whether the local copy matches the server's.
 */
public class InspectionForm {

	/**
	 * This is a boxed Long, so it is null until set, unlike the primitive syncStatus.
	 */
	private Long id;
	private String inspectionCode;
	private String inspectionStatus;
	private String updatedDate;
	/**
	 * As a primitive boolean it is false until setSyncStatus is called.
	 */
	private boolean syncStatus;
	private FormInstance formInstance;
	/**
	 * It starts as an empty list so callers can add to it without a null check.
	 */
	private List<EntityAttachment> attachments = new ArrayList<EntityAttachment>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getInspectionCode() {
		return inspectionCode;
	}

	public void setInspectionCode(String inspectionCode) {
		this.inspectionCode = inspectionCode;
	}

	public String getInspectionStatus() {
		return inspectionStatus;
	}

	public void setInspectionStatus(String inspectionStatus) {
		this.inspectionStatus = inspectionStatus;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public boolean isSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(boolean syncStatus) {
		this.syncStatus = syncStatus;
	}

	public FormInstance getFormInstance() {
		return formInstance;
	}

	public void setFormInstance(FormInstance formInstance) {
		this.formInstance = formInstance;
	}

	public List<EntityAttachment> getAttachments() {
		return attachments;
	}

	/**
	 * The given list reference is stored as it is, so later changes to the caller's list show
	 * here, and passing null replaces the empty default.
	 */
	public void setAttachments(List<EntityAttachment> attachments) {
		this.attachments = attachments;
	}

	private String formCategory;
	private String inspectionType;
	private String createdDate;
	private String inspectedBy;
	private InspectionFormRequestor requestor;

	public void setFormCategory(String formCategory) {
		this.formCategory = formCategory;
	}

	public void setInspectionType(String inspectionType) {
		this.inspectionType = inspectionType;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setInspectedBy(String inspectedBy) {
		this.inspectedBy = inspectedBy;
	}

	public void setRequestor(InspectionFormRequestor requestor) {
		this.requestor = requestor;
	}
}
