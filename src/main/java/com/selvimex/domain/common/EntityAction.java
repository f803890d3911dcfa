package com.selvimex.domain.common;

/**
 * The action an activity records: what was done, from where, when, by whom, and the status
 * before and after.
 */
public class EntityAction extends MizeSceEntity {

	private static final long serialVersionUID = 1L;

	private String action;
	private String source;
	private String code;
	private String actionDate;
	private String actionBy;
	private String previousStatus;
	private String status;

	public String getAction() {
		return action;
	}

	public String getSource() {
		return source;
	}

	public String getCode() {
		return code;
	}

	public String getActionDate() {
		return actionDate;
	}

	public String getActionBy() {
		return actionBy;
	}

	public String getPreviousStatus() {
		return previousStatus;
	}

	public String getStatus() {
		return status;
	}
}
