package com.selvimex.androidutils.offline;

/**
 * Hears an offline download start, progress and end; the object is the caller's view holder.
 */
public interface DownloadListener {
    void onDownloadStarted();

    void onDownloadProgress(Integer progress);

    boolean onDownloadCompleted(boolean status, Object object);
}
