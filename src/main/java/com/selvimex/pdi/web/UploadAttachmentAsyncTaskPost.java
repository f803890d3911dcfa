package com.selvimex.pdi.web;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.common.AttachmentUploadListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.pdimanager.PdiFactory;

import java.io.ByteArrayOutputStream;

/**
 * Uploads one attachment of a form field (POST /attachment/file). The file is given as bytes, or
 * as a bitmap sent as JPEG. The listener hears the bytes, the uploaded files as a JSON array
 * (null on failure) and whether the upload succeeded. The field id and extension are the
 * caller's; the server names the file by fileName.
 */
public class UploadAttachmentAsyncTaskPost extends AsyncTask<Void, Void, MizeResponse> {

	private final Bitmap bitmap;
	private final String fileName;
	private byte[] fileBytes;
	private final AttachmentUploadListener listener;

	public UploadAttachmentAsyncTaskPost(AppCompatActivity activity, Bitmap bitmap, String fileName, String fieldId, byte[] fileBytes,
			String extension, AttachmentUploadListener listener) {
		this.bitmap = bitmap;
		this.fileName = fileName;
		this.fileBytes = fileBytes;
		this.listener = listener;
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {
		if (fileBytes == null && bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			fileBytes = out.toByteArray();
		}
		return PdiFactory.getMZPDIManager().uploadAttachment(fileName, fileBytes);
	}

	@Override
	protected void onPostExecute(MizeResponse response) {
		boolean isSuccess = response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
				&& response.getItems() != null;
		listener.onUploadCompleted(fileBytes, isSuccess ? new Gson().toJson(response.getItems()) : null, isSuccess);
	}
}
