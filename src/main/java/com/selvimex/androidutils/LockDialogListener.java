package com.selvimex.androidutils;

/**
 * Callbacks of the record-lock dialog: chat with the holder, dialog closed, release asked for.
 */
public interface LockDialogListener {

    void OnChat(String message);

    void OnDialogClosed(String message);

    void OnLockReleaseClicked(String message);
}
