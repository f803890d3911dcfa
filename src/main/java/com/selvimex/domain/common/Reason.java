package com.selvimex.domain.common;

/**
 * A reason recorded on an activity: its description, type, and the entity and status it was given for.
 */
public class Reason extends MizeSceEntity {

	private static final long serialVersionUID = 1L;

	private String reasonDesc;
	private String reasonCode;

	public String getReasonDesc() {
		return reasonDesc;
	}

	private String reasonType;
	private String entityStatus;
	private String entityType;

	public String getReasonType() {
		return reasonType;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
}
