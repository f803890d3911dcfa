package com.selvimex.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one record's details: GET on the bundle's {@code SERVICE_URL} (by default
 * {@link #DEFAULT_DETAILS_URL}, the entity of that id) with the record's id as the {@code id}
 * parameter, and hands the parsed reply (items[0] is the record) to the listener.
 */
public class GetDetailsAsyncPost extends AsyncTaskManager {

	public static final String DEFAULT_DETAILS_URL = "/entity/retrieve";

	private final String entityId;

	public GetDetailsAsyncPost(AppCompatActivity ctx, String entityId, Bundle bundle, AsyncTaskListener listener) {
		super(ctx, bundle, listener);
		this.entityId = entityId;
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {
		try {
			Map<String, String> query = new HashMap<String, String>();
			query.put("id", entityId);
			MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(context,
					bundle.getString("SERVICE_URL", DEFAULT_DETAILS_URL), "GET", query, null);
			if (response == null || response.getData() == null) {
				return null;
			}
			return new JSONParser<Object>().covertJsonToDomain(response.getData());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
