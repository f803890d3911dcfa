package com.selvimex.bitmapmanager;

import com.selvimex.domain.MizeResponse;

/**
 * Hears an attachment upload of BitmapManager: started, then the server's reply (null when the
 * call failed).
 */
public interface BitmapUploadListener {

	void OnBitmapUploadTaskCompleted(MizeResponse response);

	void onBitmapUploadTaskStarted();
}
