package com.selvimex.pdi.web;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.form.FormEntityRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdimanager.Services;
import com.selvimex.servicemanager.ServiceManager;

/**
 * Asks which local records are out of sync (POST /entityGroup/entityStatus with their ids and
 * update dates); the reply's first item lists each record with its outOfSync flag.
 */
public class FormSyncAsyncTaskPost extends AsyncTaskManager {

	private final FormEntityRequest request;

	public FormSyncAsyncTaskPost(AppCompatActivity activity, FormEntityRequest request, AsyncTaskListener listener) {
		super(activity, null, listener, true);
		this.request = request;
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {
		MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(context, Services.GET_FORMSYNC_VALUES, "POST", null,
				new Gson().toJson(request));
		if (response == null || response.getData() == null) {
			return null;
		}
		return new JSONParser<Object>().covertJsonToDomain(response.getData());
	}
}
