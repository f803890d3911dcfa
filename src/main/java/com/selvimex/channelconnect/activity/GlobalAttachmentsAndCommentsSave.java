/*
 * Builds a save request from what the screen holds and runs it in the background on the shared
 * thread pool. The request carries the record's id and entity type, the screen's queued comments
 * and any typed comment. SaveTask uploads each file in the screen's image map one by one, adds one
 * attachment per upload to the request, and then posts the request as JSON. On a SUCCESS reply
 * with at least one item, the listener shows the saved record and clears the pending comments,
 * files and comment box. Any other non-null reply goes to the screen's failure handler.
 */
package com.selvimex.channelconnect.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;
import com.selvimex.domain.attachmentandcomments.GlobalComment;
import com.selvimex.domain.attachmentandcomments.KCGlobalAttachmentAndComment;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saves what the user added on the attachments-and-comments screen: the typed comment and any
 * new files (uploaded first to /attachment/file) go to POST /kb/attachmentsAndComments/save;
 * the screen then shows the saved record.
 */
public class GlobalAttachmentsAndCommentsSave {
    /**
     * The screen whose pending comments, files, comment box and comments list this class reads and
     * resets; it is also the context for the network calls.
     */
    private final GlobalAttachmentsCommentsActivity activity;

    public GlobalAttachmentsAndCommentsSave(GlobalAttachmentsCommentsActivity activity) {
        this.activity = activity;
    }

    public void saveAttachmentsAndComments(GlobalAttachmentAndCommentsDomain domain) {
        // An empty Bundle makes IS_KO read false, so the record's own entity type is kept.
        saveAttachmentsAndComments(domain, new Bundle());
    }

    public void saveAttachmentsAndComments(GlobalAttachmentAndCommentsDomain domain, Bundle bundle) {
        // A null record saves nothing and starts no task.
        if (domain == null) {
            return;
        }
        // Comments already queued on the screen come first, in their order; the typed text, if
        // any, is appended last.
        List<GlobalComment> comments = new ArrayList<>();
        if (activity.getNewCommentsObj() != null) {
            comments.addAll(activity.getNewCommentsObj());
        }
        // Trimmed, so a box holding only spaces adds no comment; a missing box counts as empty.
        String text = activity.getCommentsEdiText() != null ? activity.getCommentsEdiText().getText().toString().trim() : "";
        if (!text.isEmpty()) {
            GlobalComment comment = new GlobalComment();
            comment.setComment(text);
            comment.setCommentType(GlobalAttachmentsCommentsActivity.globalCommentType);
            comments.add(comment);
        }
        // A new object rather than the passed one, so only the id, entity type, comments and
        // attachments are sent.
        GlobalAttachmentAndCommentsDomain request = new GlobalAttachmentAndCommentsDomain();
        request.setId(domain.getId());
        // Example: with IS_KO true the type is "Knowledge" whatever the record says, and every
        // uploaded attachment later takes this same type.
        request.setEntityType(bundle.getBoolean("IS_KO") ? "Knowledge" : domain.getEntityType());
        request.setComments(comments);
        // Starts empty; SaveTask adds one entry per uploaded file before posting.
        request.setAttachments(new ArrayList<EntityAttachment>());
        new SaveTask(activity, request, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Success needs a meta, a status of SUCCESS in any letter case, and at least one
                // item.
                if (response != null && response.getMeta() != null
                        && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && !response.getItems().isEmpty()) {
                    Gson gson = new Gson();
                    // The item arrives as a generic parsed object, so it is turned back into JSON
                    // and read again as the typed record.
                    KCGlobalAttachmentAndComment saved = gson.fromJson(gson.toJson(response.getItems().get(0)),
                            KCGlobalAttachmentAndComment.class);
                    activity.setGlobalAttachmentAndCommentsDomain(saved);
                    // Pending comments and files are cleared so that a second save does not send
                    // them again.
                    activity.setNewCommentsObj(null);
                    activity.getmMapImages().clear();
                    if (activity.getCommentsEdiText() != null) {
                        activity.getCommentsEdiText().setText("");
                    }
                    if (activity.getGlobalCommentsFragment() != null) {
                        activity.getGlobalCommentsFragment().setComments(saved.getComments());
                    }
                    Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
                } else if (response != null) {
                    // A null response reaches neither branch here.
                    activity.handleServiceFailure(response.getMeta());
                }
            }
        }).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /** Uploads the new files, then posts the comments and attachments. */
    private static class SaveTask extends AsyncTaskManager {
        private final GlobalAttachmentsCommentsActivity activity;
        /**
         * Built on the UI thread; doInBackground adds attachments to it before posting it.
         */
        private final GlobalAttachmentAndCommentsDomain request;

        SaveTask(GlobalAttachmentsCommentsActivity activity, GlobalAttachmentAndCommentsDomain request,
                 AsyncTaskListener listener) {
            super(activity, null, listener);
            this.activity = activity;
            this.request = request;
        }

        /** The listener hears no null result, so a save that failed with one is told here. */
        @Override
        public void onPostExecute(MizeResponse result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected MizeResponse doInBackground(Void... params) {
            try {
                NetworkFactory.init(activity);
                // Each entry maps a file name to its bytes, and the files are uploaded one request
                // at a time.
                for (Map.Entry<String, byte[]> file : activity.getmMapImages().entrySet()) {
                    MZNetworkRequest upload = new MZNetworkRequest();
                    upload.setServiceURL("/attachment/file");
                    upload.setRequestType("POST");
                    upload.setContentType("multipart/form-data");
                    upload.setFileName(file.getKey());
                    upload.setBytes(file.getValue());
                    MZNetworkResponse uploaded = NetworkFactory.getNetworkManager().processRequest(activity, upload);
                    MizeResponse reply = uploaded == null || uploaded.getData() == null ? null
                            : new JSONParser<Object>().covertJsonToDomain(uploaded.getData());
                    // The first upload without a usable reply ends the task: later files are not
                    // sent and the save is never posted. A parsed reply without items is returned
                    // so the listener passes its meta to the failure handler; a missing body
                    // becomes null.
                    if (reply == null || reply.getItems() == null || reply.getItems().isEmpty()) {
                        return reply;
                    }
                    Map<?, ?> item = (Map<?, ?>) reply.getItems().get(0);
                    EntityAttachment attachment = new EntityAttachment();
                    attachment.setName(file.getKey());
                    // The server's generated file name becomes the attachment URL; String.valueOf
                    // turns a missing key into the text "null".
                    attachment.setUrl(String.valueOf(item.get("generatedFileName")));
                    attachment.setType(request.getEntityType());
                    request.getAttachments().add(attachment);
                }
                MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(activity,
                        "/kb/attachmentsAndComments/save", "POST", null, new Gson().toJson(request));
                // No response or no body counts as failure and yields null.
                if (response == null || response.getData() == null) {
                    return null;
                }
                return new JSONParser<Object>().covertJsonToDomain(response.getData());
            } catch (Exception e) {
                // Any exception, including a failed cast of the upload item to a Map, ends the
                // task with null.
                e.printStackTrace();
                return null;
            }
        }
    }
}
