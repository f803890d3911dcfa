package com.globalsearch;

import com.selvimex.domain.MizeResponse;

/**
 * Told when a global search starts and given its answer.
 */
public interface GlobalSearchListener {
	void onSearchTaskStarted();

	void onSearchTaskCompleted(MizeResponse response);
}
