/*
 * A background task built on AsyncTaskManager that posts the JSON given at construction to the
 * save service through the shared ServiceManager, and turns the reply text into a MizeResponse
 * with JSONParser; no reply, or a reply without a body, gives null.
 */
package com.selvimex.pdi.web;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdimanager.Services;
import com.selvimex.servicemanager.ServiceManager;

/**
 * Saves an inspection record (POST /inspectionForm with its JSON); the reply holds the stored
 * record. inspectionCode names the record in the log.
 */
public class SaveFormDefinitionAsyncTaskPost extends AsyncTaskManager {

	private final String jsonData;
	private final String inspectionCode;

	public SaveFormDefinitionAsyncTaskPost(AppCompatActivity activity, String jsonData, String inspectionCode, AsyncTaskListener listener) {
		super(activity, null, listener);
		this.jsonData = jsonData;
		this.inspectionCode = inspectionCode;
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {
		// Only the inspection code is logged, not the JSON being saved.
		android.util.Log.d("SaveFormDefinition", "Saving " + inspectionCode);
		MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(context, Services.SAVE_DETAILS, "POST", null, jsonData);
		// Callers get null here, not a failed MizeResponse, so they must check for null before
		// reading meta or items.
		if (response == null || response.getData() == null) {
			return null;
		}
		return new JSONParser<Object>().covertJsonToDomain(response.getData());
	}
}
