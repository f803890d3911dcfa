/*
 * Builds the result view of the attachments-and-comments screen from state held on the current
 * GlobalAttachmentsCommentsActivity instance, which must exist before onCreateView runs. The view
 * shows the visit count from the VocSummary given to the constructor, one row per main attachment,
 * and a nested GlobalCommentsFragment seeded with the domain's comments. The new-comment box and
 * the comments fragment are handed back to the activity, which reads and updates comments through
 * them.
 */
package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.voc.VocSummary;

/**
 * Shows a knowledge item's attachments and comments with its visit count, and the box for a new
 * comment that the screen's Save sends.
 */
public class AttachmentAndCommentsResultFragment extends Fragment {
    private VocSummary vocSummary;

    /**
     * The system uses this constructor when it recreates the fragment; vocSummary is then null and
     * the visits line is hidden.
     */
    public AttachmentAndCommentsResultFragment() {
    }

    public AttachmentAndCommentsResultFragment(VocSummary vocSummary) {
        this.vocSummary = vocSummary;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attachment_comments_result, container, false);
        GlobalAttachmentsCommentsActivity activity = GlobalAttachmentsCommentsActivity.getInstance();
        TextView visits = view.findViewById(R.id.tv_voc_visits);
        if (vocSummary != null && vocSummary.getNoOfVisits() != null) {
            // The label_visits text, a colon and the whole number, so 12.0 visits shows as 12.
            visits.setText(getString(R.string.label_visits) + ": " + vocSummary.getNoOfVisits().intValue());
        } else {
            visits.setVisibility(View.GONE);
        }
        LinearLayout attachments = view.findViewById(R.id.ll_attachments);
        TextView noAttachments = view.findViewById(R.id.tv_no_attachments);
        // getMainAttachments must not be null, and every entry in it must be non-null here,
        // because each row reads the attachment's name.
        for (EntityAttachment attachment : activity.getMainAttachments()) {
            View row = inflater.inflate(R.layout.global_attachment_item, attachments, false);
            ((TextView) row.findViewById(R.id.tv_attachment_name)).setText(attachment.getName());
            attachments.addView(row);
        }
        // With an empty list, the "no attachments" text shows in place of any rows.
        noAttachments.setVisibility(activity.getMainAttachments().isEmpty() ? View.VISIBLE : View.GONE);

        EditText newComment = view.findViewById(R.id.et_new_comment);
        // The activity keeps this EditText so that its Save can read the typed comment.
        activity.setCommentsEdiText(newComment);
        GlobalCommentsFragment commentsFragment = new GlobalCommentsFragment();
        GlobalAttachmentAndCommentsDomain domain = activity.getGlobalAttachmentAndCommentsDomain();
        // Without a domain, the comments fragment is created with no comments set.
        if (domain != null) {
            commentsFragment.setComments(domain.getComments());
        }
        activity.setGlobalCommentsFragment(commentsFragment);
        // commit() only schedules the transaction, so the comments fragment's view appears after
        // this method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.comments_container, commentsFragment).commit();
        return view;
    }
}
