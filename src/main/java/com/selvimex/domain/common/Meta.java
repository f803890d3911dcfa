package com.selvimex.domain.common;

import com.selvimex.domain.appmsg.AppMessage;

import java.util.List;

/**
 * The meta part of a reply read into a typed object: status and messages.
 */
public class Meta {

	private String status;
	private String statusCode;
	private List<AppMessage> appMessages;

	public List<AppMessage> getAppMessages() {
		return appMessages;
	}
}
