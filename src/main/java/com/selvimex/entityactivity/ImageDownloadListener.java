package com.selvimex.entityactivity;

/**
 * Hears the download of an activity's attachments: started, progress (percent) and finished.
 */
public interface ImageDownloadListener {

    void onDownloadStarted();

    void onDownloadProgress(int progress);

    void onDownloadFinished();
}
