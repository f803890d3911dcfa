package com.selvimex.common;

/**
 * Told when a piece of work (a download, an update) has finished, with its result.
 */
public interface UpdateListener {
	void updateFinished(Object result);
}
