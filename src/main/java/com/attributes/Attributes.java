/*
 * Fetches an entity's search definition in the background on the shared thread pool, via
 * CountAttributes, and relays only its start and completion to the listener given at construction;
 * progress updates are dropped.
 */
package com.attributes;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;

/**
 * Loads an entity's search definition (bundle {@code entityName}) in the background and reports
 * it to an {@link AttributesListener}.
 */
public class Attributes {

	private final AttributesListener listener;

	public Attributes(AttributesListener listener) {
		this.listener = listener;
	}

	public void getAttributes(Activity activity, Bundle bundle) {
		// The app-wide hideProgressBar value is read at this call and decides the task's progress
		// dialog, and each call starts a separate task.
		new CountAttributes(activity, bundle, new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {
				listener.onAttributesTaskStarted();
			}

			@Override
			public void OnTaskCompleted(MizeResponse result) {
				listener.onAttributesTaskCompleted(result);
			}

			@Override
			public void OnTaskInProgress(int percentage) {
			}
		}, CommonUtilities.getInstance().hideProgressBar).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
	}
}
