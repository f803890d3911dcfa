package com.selvimex.common;

/**
 * Thrown when a screen's metadata or data cannot be used to build it.
 */
public class UIException extends Exception {

	public UIException(String message) {
		super(message);
	}
}
