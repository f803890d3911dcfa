/*
 * Fills a LinearLayout with one inflated row per comment, showing the comment text and a "by" line
 * built from the author and date, and switches an empty note on or off. setComments may run before
 * or after the view exists. It always stores the list, but it redraws only once the views are
 * bound; otherwise onCreateView draws whatever was stored.
 */
package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;
import com.selvimex.domain.attachmentandcomments.GlobalComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments of the entity on the attachments-and-comments screen, newest last.
 */
public class GlobalCommentsFragment extends Fragment {
    /**
     * Starts empty so that showComments works when onCreateView runs before any setComments.
     * setComments swaps a null list for an empty one, so this field stays non-null.
     */
    private List<GlobalComment> comments = new ArrayList<>();
    private LinearLayout commentsList;
    private TextView noComments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_comments, container, false);
        commentsList = view.findViewById(R.id.ll_global_comments);
        noComments = view.findViewById(R.id.tv_no_comments);
        showComments();
        return view;
    }

    public void setComments(List<GlobalComment> comments) {
        this.comments = comments != null ? comments : new ArrayList<GlobalComment>();
        // commentsList is only assigned in onCreateView, so before that the stored list waits to
        // be drawn there.
        if (commentsList != null) {
            showComments();
        }
    }

    private void showComments() {
        // Clearing first keeps a redraw from adding a second copy of every row.
        commentsList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (GlobalComment comment : comments) {
            View row = inflater.inflate(R.layout.global_comment_item, commentsList, false);
            ((TextView) row.findViewById(R.id.tv_comment_text)).setText(comment.getComment());
            // Author A with date D gives "A D". A missing author gives " D", which the trim turns
            // into "D". With neither, the text is empty.
            String by = comment.getCreatedBy() != null ? comment.getCreatedBy() : "";
            if (comment.getCreatedDate() != null) {
                by = by + " " + comment.getCreatedDate();
            }
            ((TextView) row.findViewById(R.id.tv_comment_by)).setText(by.trim());
            commentsList.addView(row);
        }
        noComments.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
