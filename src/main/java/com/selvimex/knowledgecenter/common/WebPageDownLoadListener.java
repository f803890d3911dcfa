package com.selvimex.knowledgecenter.common;

/**
 * Told when a web page starts saving for offline use, how far it is, and when it has finished.
 */
public interface WebPageDownLoadListener {
	void onWebPageDownloadStarted();

	void onWebPageDownloadProgress(Integer progress);

	void onWebPageDownloadCompleted(boolean isSuccess);
}
