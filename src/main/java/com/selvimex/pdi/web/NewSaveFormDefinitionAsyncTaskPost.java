package com.selvimex.pdi.web;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.OfflineRecordSaveListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdimanager.Services;
import com.selvimex.servicemanager.ServiceManager;

/**
 * Posts a record made offline as a new one (POST /inspectionForm, no id). The listener hears, by
 * the record's local id, that the save started and then the server's reply. position is where
 * the record stands in the caller's list; it does not change the request.
 */
public class NewSaveFormDefinitionAsyncTaskPost extends AsyncTask<Void, Void, MizeResponse> {

	private final AppCompatActivity activity;
	private final String jsonData;
	private final String offLineId;
	private final OfflineRecordSaveListener listener;

	public NewSaveFormDefinitionAsyncTaskPost(AppCompatActivity activity, String jsonData, int position, String offLineId,
			OfflineRecordSaveListener listener) {
		this.activity = activity;
		this.jsonData = jsonData;
		this.offLineId = offLineId;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.saveInProgress(offLineId);
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {
		MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(activity, Services.SAVE_DETAILS, "POST", null, jsonData);
		if (response == null || response.getData() == null) {
			return null;
		}
		return new JSONParser<Object>().covertJsonToDomain(response.getData());
	}

	@Override
	protected void onPostExecute(MizeResponse response) {
		listener.saveCompleted(response, offLineId);
	}
}
