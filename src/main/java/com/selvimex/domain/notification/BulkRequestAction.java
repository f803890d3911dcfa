/*
 * Carries the settings for the update action of a bulk request definition: a status string, two
 * EntityActivity records, a Reason and two string fields. It adds only plain accessors to what
 * MizeSceEntity provides, so every field stays null until it is set.
 */
package com.selvimex.domain.notification;

import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.MizeSceEntity;
import com.selvimex.domain.common.Reason;

public class BulkRequestAction extends MizeSceEntity {
	private String status;
	private EntityActivity workQueue;
	private EntityActivity activityComments;
	private Reason reason;
	/**
	 * This flag is a String rather than a boolean, so callers compare text values and must handle
	 * null as unset.
	 */
	private String isUpdateTemplate;
	private String groupEntities;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public EntityActivity getWorkQueue() {
		return workQueue;
	}
	public void setWorkQueue(EntityActivity workQueue) {
		this.workQueue = workQueue;
	}
	public EntityActivity getActivityComments() {
		return activityComments;
	}
	public void setActivityComments(EntityActivity activityComments) {
		this.activityComments = activityComments;
	}
	public Reason getReason() {
		return reason;
	}
	public void setReason(Reason reason) {
		this.reason = reason;
	}
	public String getGroupEntities() {
		return groupEntities;
	}
	public void setGroupEntities(String groupEntities) {
		this.groupEntities = groupEntities;
	}
	public String getIsUpdateTemplate() {
		return isUpdateTemplate;
	}
	public void setIsUpdateTemplate(String isUpdateTemplate) {
		this.isUpdateTemplate = isUpdateTemplate;
	}
}
