package com.selvimex.pdi.web;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.SyncHelper;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.pdi.R;
import com.selvimex.pdimanager.Services;
import com.selvimex.servicemanager.ServiceManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one inspection record by id (GET /inspectionForm?id=…), or all of them for a null id,
 * with a progress dialog. The reply
 * text is kept in mReturnString; checkForSuccess() tells whether its meta status is SUCCESS and
 * otherwise shows the server's message (the device-blocked alert for DEVICE_BLOCKED). Unless a
 * caller overrides onPostExecute, a "sync_type" fetch is broadcast to the sync receiver.
 */
public class PdiDetailsAsyncTaskPost extends AsyncTask<Void, Void, String> {

	protected final AppCompatActivity activity;
	protected final String entityId;
	protected final String type;
	public ProgressDialog progress;
	public String mReturnString;

	public PdiDetailsAsyncTaskPost(AppCompatActivity activity, String entityId, String type) {
		this.activity = activity;
		this.entityId = entityId;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		progress = ProgressDialog.show(activity, null, null, true, false);
		progress.setContentView(R.layout.progress);
	}

	@Override
	protected String doInBackground(Void... params) {
		Map<String, String> query = new HashMap<String, String>();
		if (entityId != null) {
			query.put("id", entityId);
		}
		MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(activity, Services.GET_DETAILS, "GET", query, null);
		mReturnString = response != null ? response.getData() : null;
		return mReturnString;
	}

	/** True when the reply's meta status is SUCCESS; otherwise its message is shown. */
	public boolean checkForSuccess() {
		if (mReturnString == null) {
			return false;
		}
		try {
			JSONObject meta = new JSONObject(mReturnString).getJSONObject("meta");
			if ("SUCCESS".equalsIgnoreCase(meta.optString("status"))) {
				return true;
			}
			new SyncHelper().handleDeviceBlock(meta.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(String result) {
		progress.dismiss();
		if ("sync_type".equals(type)) {
			Intent intent = new Intent("com.selvimex.pdi.get_sync_pdi_details_return_intent");
			intent.putExtra("com.selvimex.pdi.get_sync_pdi_details_success_value", checkForSuccess());
			intent.putExtra("com.selvimex.pdi.get_sync_pdi_details_return_object", mReturnString);
			activity.sendBroadcast(intent);
		}
	}
}
