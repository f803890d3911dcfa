/*
 * Wraps a GenericAsyncTask POST for cross-references: the caller's bundle gives the URL and body.
 * On completion, records are parsed only for a reply whose meta status is SUCCESS, in any letter
 * case, and which has items. The listener then gets the parsed list, or null, followed by the raw
 * reply.
 */
package com.selvimex.entityxref;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.xref.EntityXRefResult;

import java.util.Arrays;
import java.util.List;

/**
 * Posts a cross-reference request (bundle "entityXRef" to "service_url") and hands the listener the
 * records of a SUCCESS reply, or null, and the reply itself.
 */
public class EntityXrefAsynchTask {

	private final EntityXrefListener listener;

	/**
	 * The same listener receives the results of every request this object sends.
	 */
	public EntityXrefAsynchTask(EntityXrefListener listener) {
		this.listener = listener;
	}

	public void processEntityXrefRequest(Activity activity, Bundle bundle) {
		Bundle request = new Bundle();
		request.putString("URL", bundle.getString("service_url"));
		request.putString("REQUEST_TYPE", "POST");
		request.putString("postString", bundle.getString("entityXRef"));
		new GenericAsyncTask(activity, request, new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {
			}

			@Override
			public void OnTaskCompleted(MizeResponse result) {
				List<EntityXRefResult> list = null;
				// A missing meta, another status or null items leave the list null.
				if (result != null && result.getMeta() != null && "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())
						&& result.getItems() != null) {
					Gson gson = new Gson();
					list = Arrays.asList(gson.fromJson(gson.toJson(result.getItems()), EntityXRefResult[].class));
				}
				// Both overloads run once per reply, the list first and then the raw reply, even
				// when the call failed.
				listener.onEntityXrefCompleted(list);
				listener.onEntityXrefCompleted(result);
			}

			@Override
			public void OnTaskInProgress(int progress) {
			}
		}, true).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
	}
}
