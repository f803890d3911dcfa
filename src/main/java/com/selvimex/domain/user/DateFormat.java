package com.selvimex.domain.user;

/**
 * One date format the back-end offers: its type ("Date", "DateTime", …) and the pattern.
 */
public class DateFormat {

	private String type;
	private String format;

	public String getType() {
		return type;
	}

	public String getFormat() {
		return format;
	}
}
