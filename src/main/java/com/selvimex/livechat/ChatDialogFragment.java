package com.selvimex.livechat;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * The lock chat window; its message buffer is shared process-wide and cleared when the handler
 * closes the channel.
 */
public class ChatDialogFragment extends DialogFragment {

    public static ArrayList<String> messageBuffer;
}
