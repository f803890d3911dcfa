/*
 * Runs one form-encoded POST on the AsyncTask background thread and reports the start and the
 * result to the listener on the UI thread. The whole body is read as UTF-8 from the success or the
 * error stream, so an error answer is returned as text as well. null comes back only when an
 * IOException occurs or no stream exists.
 */
package com.selvimex.common;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Asks a token service for an access token: POSTs the bundle's POST_DATA (form data) and hands the
 * raw JSON answer (or null) to the listener. The service is the setting access.token.url of the
 * asset baseurl.properties when it is set, else the bundle's SERVICE_URL.
 */
public class GetAccessTokenTask extends AsyncTask<Void, Integer, String> {

	private final AppCompatActivity activity;
	private final Bundle bundle;
	private final GetAccessTokenTaskListener listener;

	public GetAccessTokenTask(AppCompatActivity activity, Bundle bundle, GetAccessTokenTaskListener listener) {
		this.activity = activity;
		this.bundle = bundle;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onGetAccessTokenTaskStarted();
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getServiceUrl()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// A missing POST_DATA sends an empty body.
			String postData = bundle.getString("POST_DATA", "");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(postData.getBytes(StandardCharsets.UTF_8));
			}
			// HttpURLConnection throws from getInputStream on error codes, so codes 400 and above
			// read the error stream instead. That stream can be null when the server sent no body.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			if (in == null) {
				return null;
			}
			try (InputStream stream = in) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				while ((count = stream.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				return body.toString("UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return and caught exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String response) {
		listener.onGetAccessTokenTaskCompleted(response);
	}

	private String getServiceUrl() {
		Properties properties = new Properties();
		// A missing or unreadable asset is only logged. The properties then stay empty, and the
		// bundle's SERVICE_URL is used.
		try (InputStream stream = activity.getAssets().open("baseurl.properties")) {
			properties.load(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties.getProperty("access.token.url", bundle.getString("SERVICE_URL"));
	}
}
