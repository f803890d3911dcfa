package com.selvimex.domain.notification;

import com.selvimex.domain.user.User;

import java.util.List;

/**
 * A user's notification settings as /subscription/retrieve returns them and /subscription/save
 * takes them: the channel and frequency preference, the subscriptions with their context fields,
 * and the user with the brands mapped to him.
 */
public class SubscriptionHelper {

	private NotificationSubscription notificationPreference;
	private List<NotificationSubscription> subscriptions;
	private User user;

	public NotificationSubscription getNotificationPreference() {
		return notificationPreference;
	}

	public List<NotificationSubscription> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<NotificationSubscription> subscriptions) {
		this.subscriptions = subscriptions;
	}

	public User getUser() {
		return user;
	}
}
