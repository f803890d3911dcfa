/*
 * Runs search-index queries off the UI thread. getData builds the URL, the Basic credentials and
 * the JSON body on the calling thread, and an AsyncTask on AsyncTaskManager.THREAD_POOL sends them
 * through post. The listener hears of the start before the request and gets the answer, or null,
 * after it. One shared instance serves all callers.
 */
package com.selvimex.elasticsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;

import com.selvimex.AsyncTaskManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Queries the search index: POSTs a query that matches every given field to {@code <index URL>/_<operation>}
 * with HTTP Basic authentication and hands the raw JSON answer (null on failure) to the listener.
 */
public class ElasticSearchHandler {

    /**
     * The instance is created when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final ElasticSearchHandler instance = new ElasticSearchHandler();

    public static ElasticSearchHandler getInstance() {
        return instance;
    }

    /**
     * @param showProgress whether a progress dialog shows while the query runs
     * @param size         the most hits wanted; below 0 the index's default
     */
    public void getData(final Activity activity, String indexUrl, String operation, boolean showProgress, int size,
            String userName, String password, Map<String, String> fields, final ElasticRespListener listener) {
        // An operation of "search" gives the index URL followed by "/_search".
        final String url = indexUrl + "/_" + operation;
        // NO_WRAP keeps the Base64 text on one line, because a line break would corrupt the
        // Authorization header; the bytes come from the platform's default charset.
        final String auth = Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
        final String query = buildQuery(fields, size);
        // The dialog is made here on the calling thread; when showProgress is false no dialog
        // exists and the null checks below skip it.
        final ProgressDialog progress = showProgress ? new ProgressDialog(activity) : null;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                listener.OnTaskStarted();
                // Showing a dialog on a finishing activity can fail, so the dialog is skipped in
                // that case while the query still runs.
                if (progress != null && !activity.isFinishing()) {
                    progress.show();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                return post(url, auth, query);
            }

            @Override
            protected void onPostExecute(String response) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // The listener is called after the dialog is gone, and the response is null when
                // post failed, so a listener must handle null.
                listener.OnTaskCompleted(response);
            }
        }.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    private static String buildQuery(Map<String, String> fields, int size) {
        try {
            JSONArray must = new JSONArray();
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    must.put(new JSONObject().put("match", new JSONObject().put(field.getKey(), field.getValue())));
                }
            }
            // With fields {"status":"open"} and size 10, the body is
            // {"query":{"bool":{"must":[{"match":{"status":"open"}}]}},"size":10}; null or empty
            // fields give an empty must array.
            JSONObject query = new JSONObject().put("query", new JSONObject().put("bool", new JSONObject().put("must", must)));
            if (size >= 0) {
                query.put("size", size);
            }
            return query.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private static String post(String url, String auth, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Basic " + auth);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, such as 201 or 404, gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The answer is copied in chunks of 4096 bytes until read returns -1 at the end of the
            // stream.
            while ((read = in.read(buffer)) != -1) {
                data.write(buffer, 0, read);
            }
            in.close();
            return data.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on success, on an answer other than 200 and on any exception, so the
            // connection is released each time.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
