package com.selvimex.common;

/**
 * Hears the end of a form attachment upload: the bytes sent, the server's reply (a JSON array of
 * uploaded files) and whether it succeeded.
 */
public interface AttachmentUploadListener {

	void onUploadCompleted(byte[] fileBytes, String uploadResult, boolean isSuccess);
}
