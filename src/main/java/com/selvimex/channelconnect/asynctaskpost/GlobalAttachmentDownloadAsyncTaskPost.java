/*
 * Runs in the background through AsyncTaskManager, reading the attachment list from the live
 * GlobalAttachmentsCommentsActivity instance, which must exist when the task runs. For each
 * attachment it sends a GET to /attachment/file with the attachment's url as generatedFileName. It
 * writes the returned bytes to files/attachments under the file name getAttachmentFile gives. The
 * reply's status is SUCCESS only when every attachment with a url was fetched and written. Its
 * items list the attachments written, so a partial run returns FAILURE with a non-empty list.
 */
package com.selvimex.channelconnect.asynctaskpost;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the attachments of the attachments-and-comments screen (GET /attachment/file by the
 * stored file name) into files/attachments/; the reply lists the attachments saved.
 */
public class GlobalAttachmentDownloadAsyncTaskPost extends AsyncTaskManager {

    public GlobalAttachmentDownloadAsyncTaskPost(Activity ctx, Bundle bundle, AsyncTaskListener listener) {
        super(ctx, bundle, listener);
    }

    /** The local copy of an attachment. */
    public static File getAttachmentFile(Activity activity, EntityAttachment attachment) {
        // Only the last path segment of the url is kept: "docs/7/manual.pdf" becomes
        // files/attachments/manual.pdf, and two urls ending in the same name share one file.
        return new File(new File(activity.getFilesDir(), "attachments"), new File(attachment.getUrl()).getName());
    }

    @Override
    protected MizeResponse doInBackground(Void... params) {
        // The factory is initialised with this context before getNetworkManager is asked for a
        // manager.
        NetworkFactory.init(context);
        List<Object> saved = new ArrayList<>();
        boolean allSaved = true;
        for (EntityAttachment attachment : GlobalAttachmentsCommentsActivity.getInstance().getMainAttachments()) {
            // Entries with no url are skipped and do not turn the status to FAILURE.
            if (attachment == null || attachment.getUrl() == null) {
                continue;
            }
            MZNetworkRequest request = new MZNetworkRequest();
            request.setServiceURL("/attachment/file");
            request.setRequestType("GET");
            request.setContentType("download");
            Map<String, String> query = new HashMap<>();
            query.put("generatedFileName", attachment.getUrl());
            request.setQueryParameters(query);
            MZNetworkResponse response = NetworkFactory.getNetworkManager().processRequest(request);
            if (response != null && response.isNetworkCallSuccess() && response.getStream() != null) {
                File file = getAttachmentFile(context, attachment);
                // mkdirs creates the attachments folder on first use, and its result is not
                // checked; if the folder is missing, FileOutputStream throws an IOException that
                // is caught below.
                file.getParentFile().mkdirs();
                // FileOutputStream truncates an existing file of the same name, and
                // try-with-resources closes the stream even when write fails.
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(response.getStream());
                    saved.add(attachment);
                } catch (IOException e) {
                    allSaved = false;
                }
            } else {
                // A failed call or a reply without bytes marks the run as failed, but the loop
                // goes on to the remaining attachments.
                allSaved = false;
            }
        }
        MizeResponse result = new MizeResponse();
        ResponseMeta meta = new ResponseMeta();
        meta.setStatus(allSaved ? "SUCCESS" : "FAILURE");
        result.setMeta(meta);
        result.setItems(saved);
        return result;
    }
}
