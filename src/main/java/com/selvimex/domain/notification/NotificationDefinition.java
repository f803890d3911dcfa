package com.selvimex.domain.notification;

import com.selvimex.domain.common.MizeSceEntity;

/**
 * One definition (template) of a notification; its body comes as hex-encoded UTF-8 HTML.
 */
public class NotificationDefinition extends MizeSceEntity {

	private static final long serialVersionUID = 1L;

	private String body;

	public String getBody() {
		return body;
	}
}
