package com.selvimex.domain.common;

import com.selvimex.domain.notification.Notification;

import java.util.List;

/**
 * One activity on an entity (an e-mail, a status action, a knowledge link, …) as the activity
 * details call returns it: its knowledge items, reasons, action and e-mail messages.
 */
public class EntityActivity extends MizeExtensionAudit {

	private static final long serialVersionUID = 1L;

	private List<EntityActivityKnowledge> knowledges;
	private List<Reason> reasons;
	private EntityAction activityAction;
	private List<Notification> notifications;

	public List<EntityActivityKnowledge> getKnowledges() {
		return knowledges;
	}

	public List<Reason> getReasons() {
		return reasons;
	}

	public EntityAction getActivityAction() {
		return activityAction;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}

	private List<EntityComment> comments;

	public List<EntityComment> getComments() {
		return comments;
	}

	public void setComments(List<EntityComment> comments) {
		this.comments = comments;
	}
}
