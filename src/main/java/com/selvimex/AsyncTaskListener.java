package com.selvimex;

import com.selvimex.domain.MizeResponse;

/**
 * Hears a background call: started, progress, and its parsed reply.
 */
public interface AsyncTaskListener {

	void OnTaskStarted();

	void OnTaskCompleted(MizeResponse result);

	void OnTaskInProgress(int percentage);
}
