package com.selvimex.pdi.web;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvimex.common.SyncHelper;
import com.selvimex.domain.inspection.InspectionForm;

/**
 * Downloads the attachments of a record into the files directory for offline use, then
 * broadcasts that the download is done.
 */
public class DownloadImageAsyncTaskPost extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final InspectionForm[] items;

	public DownloadImageAsyncTaskPost(Context context, InspectionForm[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SyncHelper.getFormAttachments(items);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		context.sendBroadcast(new Intent("com.selvimex.pdi.download_attachment_return_intent"));
	}
}
