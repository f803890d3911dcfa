package com.selvimex.domain.globalsearch;

/**
 * One attribute name shown in a part of a result card.
 */
public class Key {
	private String key;

	public String getKey() {
		return key;
	}
}
