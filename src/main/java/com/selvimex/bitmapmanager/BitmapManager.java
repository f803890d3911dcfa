package com.selvimex.bitmapmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.selvimex.domain.MizeResponse;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.web.MizeAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Attachment files of the inspection forms: kept under the app's files directory by name,
 * written from bytes or streams, and uploaded to the server.
 */
public class BitmapManager {

	public BitmapManager(Context context) {
	}

	/** The path of the named attachment in the files directory. */
	public String getAttachmentPath(Context ctx, String fileName) {
		return new File(ctx.getFilesDir(), fileName).getPath();
	}

	public void copyInputStreamToFile(Context ctx, byte[] bytes, String fileName) {
		copyInputStreamToFile(ctx, new ByteArrayInputStream(bytes), fileName);
	}

	/** Writes the stream to the named file in the files directory and closes it. */
	public void copyInputStreamToFile(Context ctx, InputStream in, String fileName) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(ctx.getFilesDir(), fileName));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads the file at path under the given name in the background; the listener hears the
	 * reply on the main thread.
	 */
	public void uploadBitmap(Context ctx, final String path, final String fileName, String extension, final BitmapUploadListener listener) {
		new AsyncTask<Void, Void, MizeResponse>() {
			@Override
			protected void onPreExecute() {
				listener.onBitmapUploadTaskStarted();
			}

			@Override
			protected MizeResponse doInBackground(Void... params) {
				byte[] bytes = null;
				try {
					InputStream in = new FileInputStream(path);
					try {
						bytes = com.selvimex.androidutils.FileManager.FileUtils.getBytesFromInputStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return PdiFactory.getMZPDIManager().uploadAttachment(fileName, bytes);
			}

			@Override
			protected void onPostExecute(MizeResponse response) {
				listener.OnBitmapUploadTaskCompleted(response);
			}
		}.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
	}
}
