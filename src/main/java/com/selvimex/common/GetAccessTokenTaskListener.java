package com.selvimex.common;

/**
 * Told of the progress of a {@link GetAccessTokenTask} and given its raw JSON answer.
 */
public interface GetAccessTokenTaskListener {
	void onGetAccessTokenTaskStarted();

	void onGetAccessTokenTaskProgress(int percentage);

	void onGetAccessTokenTaskCompleted(String response);
}
