/*
 * Carries one feedback record: the id, type and code of the entity it concerns, its category, type
 * and status, the submitting user's id, email, login and name, the filled form, its context
 * fields, a follow-up flag and reasons. Its accessors only store and return their fields, with no
 * checks or conversions.
 */
package com.selvimex.domain.voc;

import com.selvimex.domain.form.FormInstance;

/**
 * A feedback (VOC) record: the entity it is about, its status and the filled form.
 */
public class VocForm {

	private Long id;
	private Long entityId;
	private String entityType;
	private String entityCode;
	private String category;
	private String type;
	private String status;
	/**
	 * A primitive long, so it reads 0 until set, while the Long ids read null.
	 */
	private long userId;
	private FormInstance formInstance;
	private ContextDefinition contextDefinition;

	public Long getId() {
		return id;
	}

	public Long getEntityId() {
		return entityId;
	}

	/**
	 * Sets only this record's entityId; the ContextDefinition's own entityId is a separate field
	 * and stays as it was.
	 */
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public FormInstance getFormInstance() {
		return formInstance;
	}

	public void setFormInstance(FormInstance formInstance) {
		this.formInstance = formInstance;
	}

	public ContextDefinition getContextDefinition() {
		return contextDefinition;
	}

	private String email;
	private String loginId;
	private String userName;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	// members the feedback record screen reads (sb)
	private String code;
	/**
	 * Kept as a string flag, not a boolean; nothing here interprets its value.
	 */
	private String isFollowupRequired;
	private java.util.List<com.selvimex.domain.common.Reason> reasons;

	public String getCode() {
		return code;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public String getType() {
		return type;
	}

	public String getIsFollowupRequired() {
		return isFollowupRequired;
	}

	/**
	 * Returns the stored list itself, so changes made to it change this record.
	 */
	public java.util.List<com.selvimex.domain.common.Reason> getReasons() {
		return reasons;
	}

	public void setReasons(java.util.List<com.selvimex.domain.common.Reason> reasons) {
		this.reasons = reasons;
	}
}
