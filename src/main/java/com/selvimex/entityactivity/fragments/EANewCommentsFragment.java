package com.selvimex.entityactivity.fragments;

import androidx.fragment.app.Fragment;

/**
 * The comments page of an entity activity; the comments list highlights the comment it has selected.
 */
public class EANewCommentsFragment extends Fragment {

    private String selectedCommentId;

    public String getSelectedCommentId() {
        return selectedCommentId;
    }
}
