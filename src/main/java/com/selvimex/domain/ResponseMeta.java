package com.selvimex.domain;

import com.selvimex.domain.appmsg.AppMessage;

import java.util.List;

/**
 * Status of a reply: SUCCESS or FAILURE, the HTTP-like status code, the record count and the messages.
 */
public class ResponseMeta {

	private String status;
	private String statusCode;
	private long totalRecords;
	private List<AppMessage> appMessages;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public long getTotalRecords() {
		return totalRecords;
	}

	public List<AppMessage> getAppMessages() {
		return appMessages;
	}

	public void setAppMessages(List<AppMessage> appMessages) {
		this.appMessages = appMessages;
	}
}
