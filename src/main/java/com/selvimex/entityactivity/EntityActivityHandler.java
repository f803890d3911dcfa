/*
 * Runs the entity-activity server calls and the attachment cache from a single shared instance.
 * The detail fetch and the delete each build a request bundle with a URL and REQUEST_TYPE and hand
 * it, with a parameter map and the caller's listener, to GenericAsyncTask on the shared thread
 * pool. Attachment download runs a background loop that uses getAttachmentFile both to skip files
 * already cached and as the place to write new ones. It reports start, percent progress and finish
 * to an ImageDownloadListener, and the comment-delete check asks AccessControlManager.
 */
package com.selvimex.entityactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;

import java.util.List;
import java.util.Map;

/**
 * Server calls of the entity-activity screens: an activity's details by its id, and the download
 * of its attachments into the app's cache.
 */
public class EntityActivityHandler {

    /**
     * Created eagerly when the class loads; the private constructor below keeps this the only
     * instance.
     */
    private static final EntityActivityHandler instance = new EntityActivityHandler();

    public static EntityActivityHandler getInstance() {
        return instance;
    }

    private EntityActivityHandler() {
    }

    /** GETs the activity with that id; the listener gets items = [the activity]. */
    public void retrieveDetailsFromId(AppCompatActivity activity, String id, AsyncTaskListener listener, boolean hideProgress) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/entityActivity/retrieve");
        bundle.putString("REQUEST_TYPE", "GET");
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        new GenericAsyncTask(activity, bundle, params, listener, hideProgress).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /** Where an attachment is kept once downloaded. */
    public File getAttachmentFile(Context context, EntityAttachment attachment) {
        // Kept under the cache directory, so the system may clear these files; mkdirs does nothing
        // when the folder already exists.
        File folder = new File(context.getCacheDir(), "ea_attachments");
        folder.mkdirs();
        String name = attachment.getName() != null ? attachment.getName() : "attachment";
        // Every character outside letters, digits, dot, underscore and dash becomes an underscore;
        // e.g. id 42 with name "Q3 report.pdf" gives "42_Q3_report.pdf". The id prefix keeps two
        // attachments of the same name apart.
        return new File(folder, attachment.getId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * Downloads each attachment (its url is a service path with its query) that is not in the
     * cache yet, reporting progress per file. A file that can't be fetched is skipped.
     */
    public void downloadAttachments(final AppCompatActivity activity, final List<EntityAttachment> attachments,
                                    final ImageDownloadListener listener, boolean hideProgress) {
        // onPreExecute, onProgressUpdate and onPostExecute run on the main thread, so the listener
        // may touch views; only doInBackground runs on the pool.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                listener.onDownloadStarted();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < attachments.size(); i++) {
                    EntityAttachment attachment = attachments.get(i);
                    File file = getAttachmentFile(activity, attachment);
                    // An attachment with no url, or whose file already exists, is not fetched, but
                    // its progress step is still published.
                    if (attachment.getUrl() != null && !file.exists()) {
                        download(activity, attachment.getUrl(), file);
                    }
                    // Integer percent of attachments handled; for 3 attachments this gives 33, 66,
                    // 100. An empty list publishes nothing, yet started and finished are still
                    // reported.
                    publishProgress((i + 1) * 100 / attachments.size());
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onDownloadProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.onDownloadFinished();
            }
        }.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Fetches one url into the file; it never throws, so one failed attachment does not stop the
     * loop.
     */
    private void download(Context context, String url, File file) {
        try {
            NetworkFactory.init(context);
            MZNetworkRequest request = new MZNetworkRequest();
            // Splits at the first '?'; e.g. "/files/get?id=7&type=pdf" gives service URL
            // "/files/get" and parameters {id=7, type=pdf}. Values are taken as they stand.
            int query = url.indexOf('?');
            request.setServiceURL(query < 0 ? url : url.substring(0, query));
            request.setRequestType("GET");
            request.setContentType("download");
            if (query >= 0) {
                Map<String, String> params = new HashMap<String, String>();
                for (String pair : url.substring(query + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    // A pair with no '=' or with an empty name (eq of 0) is dropped.
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                request.setQueryParameters(params);
            }
            MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(context, request);
            // The file is only created when the call succeeded with a body, so a failed fetch
            // leaves no file and the next run tries again.
            if (response != null && response.isNetworkCallSuccess() && response.getStream() != null) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(response.getStream());
                } catch (Exception e) {
                    // A failed write removes the partial file, so file.exists() will not mistake
                    // it for a cached copy on the next run.
                    file.delete();
                    throw e;
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            // Any failure, from the request or from writing, is printed and swallowed here.
            e.printStackTrace();
        }
    }

    /** Whether the user's role may delete comments of an activity. */
    public boolean isEACommentDeleteFnAvailable(Context context) {
        return AccessControlManager.getInstance().isAccessAllowed(context, Access_Control_Key_Constants.EA_COMMENT_DEL_FN, null, null);
    }

    /**
     * Deletes what the activity in postString carries (its comments, ACTIVITY_TYPE COMMENT); the
     * listener gets the server's answer.
     */
    public void deleteEntityActivity(AppCompatActivity activity, Bundle params, AsyncTaskListener listener, boolean hideProgress) {
        // The caller's bundle supplies the POST body as "postString" and the activity type, which
        // travels as the "activityType" query parameter.
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/entityActivity/delete");
        bundle.putString("REQUEST_TYPE", "POST");
        bundle.putString("postString", params.getString("postString"));
        Map<String, String> query = new HashMap<String, String>();
        query.put("activityType", params.getString("ACTIVITY_TYPE"));
        new GenericAsyncTask(activity, bundle, query, listener, hideProgress).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }
}
