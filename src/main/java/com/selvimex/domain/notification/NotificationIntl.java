package com.selvimex.domain.notification;

import com.selvimex.domain.common.MizeSceEntity;

/**
 * A localized text of a notification; the app reads none of its values.
 */
public class NotificationIntl extends MizeSceEntity {

	private static final long serialVersionUID = 1L;
}
