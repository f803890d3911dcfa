package com.selvimex.domain.appmsg;

/**
 * A message of a reply: its code, the text to show and the field it is about.
 */
public class AppMessage {

	private String code;
	private String shortDesc;
	private String fieldKey;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	private int severity;

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}
}
