package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;

/**
 * The attachments-and-comments screen opened without an item: it asks for one to be chosen.
 */
public class AttachmentCommentsSearchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attachment_comments_search, container, false);
    }
}
