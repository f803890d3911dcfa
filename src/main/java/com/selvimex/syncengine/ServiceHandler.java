/*
 * Sends a named service request through the ServiceManager singleton and turns the returned data
 * into a MizeResponse with JSONParser. After parsing, the meta status is normalised: a status
 * equal to "SUCCESS" in any case is kept, and any other status, including null, becomes "FAILURE".
 * Any exception during the call or the parsing is logged and turned into a null result. There are
 * three overloads: one without a Context, one with a Context and a JSON string body, and one that
 * sends a prepared StringEntity.
 */
package com.selvimex.syncengine;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ServiceHandler {

	public MizeResponse processServiceRequest(String sbName,
			String methodName, Map valueMap, String jsonRequestBody) {

		// Delegates to the Context overload with a null Context, so the result and error handling
		// are the same as that overload.
		return processServiceRequest(null, sbName, methodName, valueMap, jsonRequestBody);
	}

	public MizeResponse processServiceRequest(Context context, String sbName,
			String methodName, Map valueMap, String jsonRequestBody) {

		try {

			MZNetworkResponse mzNetworkResponse = ServiceManager.getInstance()
					.getNetworkResponse(context, sbName, methodName, valueMap,
							jsonRequestBody);
			JSONParser<MizeResponse> parser = new JSONParser<MizeResponse>();
			Log.i("ServiceHandler", "Calling");
			MizeResponse response = parser.covertJsonToDomain(mzNetworkResponse
					.getData());
			// A null parse result is returned as is, and so is a response whose meta is null; only
			// a present meta has its status rewritten.
			if (response != null) {

				if (response.getMeta() != null) {
					Gson gson = new Gson();
					if (response.getMeta().getStatus() != null
							&& response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
						if (response.getItems() != null && !response.getItems().isEmpty()) {
							// Only the first item is serialized, and only for logging. An empty
							// items list skips this log line.
							String jsonString = gson.toJson(response.getItems().get(0));
							Log.i("ServiceHandler", "jsonString: " + jsonString);
						}

					} else {
						// Example: "success" or "Success" is kept unchanged, while "ERROR" or a
						// null status is overwritten with "FAILURE", so callers only need to
						// compare against these two values.
						response.getMeta().setStatus("FAILURE");
					}
				}

			}
			return response;
		} catch (Exception e) {
			// Only the exception message is logged, and null is returned. A null network response
			// also ends here, because calling getData on it throws a NullPointerException.
			Log.e("Exception", "" + e.getMessage());
		}
		return null;

	}

	public MizeResponse processServiceRequest(String sbName, String methodName,
			Map valueMap, StringEntity jsonEntity) {

		try {

			// The string body argument is passed as null and the entity is passed as the last
			// argument, so the request body comes only from jsonEntity.
			MZNetworkResponse mzNetworkResponse = ServiceManager.getInstance()
					.getNetworkResponse(sbName, methodName, valueMap, null,
							jsonEntity);
			JSONParser<MizeResponse> parser = new JSONParser<MizeResponse>();
			Log.i("ServiceHandler", "Calling");
			MizeResponse response = parser.covertJsonToDomain(mzNetworkResponse
					.getData());
			if (response != null) {

				if (response.getMeta() != null) {
					Gson gson = new Gson();
					if (response.getMeta().getStatus() != null
							&& response.getMeta().getStatus()
									.equalsIgnoreCase("SUCCESS")) {
						if (response.getItems() != null && !response.getItems().isEmpty()) {
							String jsonString = gson.toJson(response.getItems().get(0));
							Log.i("ServiceHandler", "jsonString: " + jsonString);
						}

					} else {
						// The meta is serialised before its status is overwritten, so the log
						// shows the status the server actually sent.
						String failedString = gson.toJson(response.getMeta());
						Log.i("ServiceHandler", "failedString: " + failedString);
						response.getMeta().setStatus("FAILURE");
					}
				}

			}
			return response;
		} catch (Exception e) {
			Log.e("Exception", "" + e.getMessage());
		}
		return null;

	}

}
