/*
 * Base asynchronous task that checks connectivity, optionally shows a blocking spinner, and passes
 * the server response to an AsyncTaskListener. onPreExecute cancels the task and shows a toast
 * when no network is connected; otherwise it shows the dialog unless hideProgress is set and calls
 * OnTaskStarted. onPostExecute, also reachable through onTempPostExecute, inspects the response
 * meta for a 403 status, a SUCCESS status or app message codes before closing the dialog and
 * calling OnTaskCompleted. The progressDialog field is shared by the show and close methods.
 */
package com.selvimex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The <code>AsyncTaskManager</code> manages asynchronous service invocations
 * through {@link AsyncTask}. <code>AsyncTaskManager</code> extends
 * <code>AsyncTask</code> and provides a fixed thread pool executor. It also
 * facilitates the setting of progress dialog box before server invocation and
 * thereby invoking the listener {@link AsyncTaskListener}.
 * 
 */
public class AsyncTaskManager extends
		AsyncTask<Void, Integer, MizeResponse> {

	/**
	 * Shared by every instance; at most six tasks given to this executor run at once and any
	 * further ones queue.
	 */
	public static final Executor THREAD_POOL = Executors
			.newFixedThreadPool(6);
	/**
	 * Stays null when hideProgress is set or the activity was null, which closeProgressDialog
	 * tolerates.
	 */
	private ProgressDialog progressDialog;
	public AsyncTaskListener listener;
	protected Bundle bundle;
	protected Activity context;
	/**
	 * When true, onPreExecute skips the dialog and most onPostExecute branches skip closing it.
	 */
	public boolean hideProgress;

	/**
	 * Instantiates a new async task manager.
	 * 
	 * @param ctx
	 *            the ctx
	 * @param bundle
	 *            the bundle
	 * @param listener
	 *            the listener
	 */
	public AsyncTaskManager(Activity ctx, Bundle bundle,
			AsyncTaskListener listener) {
		this.bundle = bundle;
		this.listener = listener;
		context = ctx;

		// Default read once from the CommonUtilities singleton at construction; later changes to
		// that flag do not affect this task.
		hideProgress = CommonUtilities.getInstance().hideProgressBar;
	}

	/**
	 * Instantiates a new async task manager with explicit control over
	 * whether the progress bar is hidden.
	 * 
	 * @param ctx
	 *            the ctx
	 * @param bundle
	 *            the bundle
	 * @param listener
	 *            the listener
	 * @param hideProgress
	 *            true to hide the progress bar
	 */
	public AsyncTaskManager(Activity ctx, Bundle bundle,
			AsyncTaskListener listener, boolean hideProgress) {
		this.bundle = bundle;
		this.listener = listener;
		context = ctx;
		this.hideProgress = hideProgress;
	}

	@Override
	protected void onPreExecute() {
		// OnTaskStarted is called only on the connected path, so a listener never sees a start
		// without a network.
		if (isInternetConnectionAvailable()) {
			if (!hideProgress)
				if (context != null && !context.isFinishing())
					showProgressDialog(context);
			listener.OnTaskStarted();
		} else {
			// Cancelling in onPreExecute keeps doInBackground from running, and AsyncTask then
			// calls onCancelled instead of onPostExecute, so the listener gets no completion.
			cancel(true);

			if (context != null && !context.isFinishing()) {
				// English fallbacks are written into the shared localization singleton only for
				// null entries, so later readers see them too; only the connection message is used
				// here.
				if (LocalizationCommonMessages.getInstance()
						.getLocalised_info_text() == null) {
					LocalizationCommonMessages.getInstance()
							.setLocalised_info_text("Info");
				}
				if (LocalizationCommonMessages.getInstance()
						.getLocalised_plzcheck_inet_con() == null) {
					LocalizationCommonMessages.getInstance()
							.setLocalised_plzcheck_inet_con(
									"Please check internet connection");
				}
				if (LocalizationCommonMessages.getInstance()
						.getLocalised_ok() == null) {
					LocalizationCommonMessages.getInstance()
							.setLocalised_ok("OK");
				}
				Toast.makeText(context.getApplicationContext(),
					LocalizationCommonMessages.getInstance()
							.getLocalised_plzcheck_inet_con(), Toast.LENGTH_SHORT).show();
						
			}
		}
	}


	/**
	 * Checks if is internet connection available.
	 * 
	 * @return true, if is internet connection available
	 */
	private boolean isInternetConnectionAvailable() {
		try {

			// Any exception, including one from a null context, yields false, so the task is
			// cancelled as if offline.
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					// Returns true on the first network reporting CONNECTED; for example, Wi-Fi
					// disconnected and mobile connected gives true.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * On temp post execute.
	 * 
	 * @param result
	 *            the result
	 */
	public void onTempPostExecute(MizeResponse result) {

		// Runs the result handling synchronously on the caller's thread; it touches dialogs and
		// starts activities, which Android expects on the main thread.
		onPostExecute(result);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPostExecute(MizeResponse result) {

		// A 403 status code means the user session has expired
		if (result != null && result.getMeta() != null
				&& result.getMeta().getStatusCode() != null
				&& result.getMeta().getStatusCode().equalsIgnoreCase("403")
				) {
			// When logged in, the listener is not notified and the progress dialog stays open
			// until the Logout click closes it.
			if (CommonUtilities.getInstance().isLogeedin(context)) {
				CommonUtilities.getInstance()
						.showDialog(
								context,
								"", "FAILURE",
								"Session expired, please logout and login again!",
								 "Logout", new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										try {
											closeProgressDialog();
											// Copying the action intent and setting the package
											// limits resolution to this app; the flags reuse an
											// existing target activity and clear those above it.
											Intent intent = new Intent(
													"com.selvimex.actvity_to_open_if_session_timeout");
											Intent isess = new Intent(intent);
											isess.setPackage(context.getPackageName());
											isess.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
											isess.putExtra("isSessionExpired", true);
											context.startActivity(isess);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
			} else {
				if (!hideProgress)
					closeProgressDialog();
			}
		} else {

			try {
				// Branches in order: a status present (SUCCESS, failure with messages, failure
				// without), messages without status, then everything else.
				if (result != null && result.getMeta() != null
						&& result.getMeta().getStatus() != null) {
					if (result.getMeta().getStatus()
							.equalsIgnoreCase("SUCCESS")) {

						if (!hideProgress)
							closeProgressDialog();
						listener.OnTaskCompleted(result);

					} else if (result!=null && result.getMeta()!= null && result.getMeta().getAppMessages() != null
							&& result.getMeta().getAppMessages().size() > 0) {
						// DEVICE_BLOCKED with a short description shows the block alert and
						// returns without notifying the listener; the alert uses localized texts,
						// and the short description only gates it. NO_USER_SESSION launches the
						// timeout screen but the loop continues and the listener is still
						// notified.
						for (int i = 0; i < result.getMeta().getAppMessages()
								.size(); i++) {
							if (((AppMessage) result.getMeta().getAppMessages().get(i))
									.getCode() != null) {
								if (((AppMessage) result.getMeta().getAppMessages().get(i))
										.getCode()
										.equalsIgnoreCase("DEVICE_BLOCKED")) {
									if (((AppMessage) result.getMeta().getAppMessages().get(i))
											.getShortDesc() != null) {
										CommonUtilities
												.getInstance()
												.showDeviceBlockAlert(
														context,
														LocalizationCommonMessages
																.getInstance()
																.getDeviceBlockMsg(),
														LocalizationCommonMessages
																.getInstance()
																.getDeviceBlockTitleMsg(),
														LocalizationCommonMessages
																.getInstance()
																.getDeviceBlockMsg(),
														"OK");

										if (!hideProgress)
											closeProgressDialog();

										return;
									}

								} else if (((AppMessage) result.getMeta().getAppMessages()
										.get(i)).getCode()
										.equalsIgnoreCase("NO_USER_SESSION")) 
								{
									try {
										// Closes regardless of hideProgress; harmless when no
										// dialog exists.
										closeProgressDialog();
										Intent intent = new Intent(
												"com.selvimex.actvity_to_open_if_session_timeout");
										Intent isess = new Intent(intent);
										isess.setPackage(context.getPackageName());
										isess.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
										isess.putExtra("isSessionExpired", true);
										context.startActivity(isess);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

						if (!hideProgress)
							closeProgressDialog();

						listener.OnTaskCompleted(result);
					} else {

						if (!hideProgress)
							closeProgressDialog();

						listener.OnTaskCompleted(result);
					}
				} else if (result != null && result.getMeta() != null
						&& result.getMeta().getAppMessages() != null
						&& result.getMeta().getStatus() == null
						&& result.getMeta().getAppMessages().size() > 0) {

					// Messages without a status are marked FAILURE so the listener always sees a
					// non-null status here.
					result.getMeta().setStatus("FAILURE");
					if (!hideProgress)
						closeProgressDialog();

					listener.OnTaskCompleted(result);
				} else {

					// A null result only closes the dialog; the listener is not notified. Results
					// with no meta, or no status and no messages, close the dialog and are passed
					// to the listener.
					if (!hideProgress)
						closeProgressDialog();
					if (result != null)
						listener.OnTaskCompleted(result);
				}
			} catch (Exception ex) {
				// Any exception, including one thrown by a listener callback, is printed and
				// swallowed; if it occurs before closing, the dialog stays open.
				ex.printStackTrace();
			}
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only the first value is forwarded, so publishProgress must pass at least one.
		listener.OnTaskInProgress(values[0]);
	}

	/**
	 * Show progress dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public void showProgressDialog(Activity context) {

		if (context != null) {
			// Non-cancelable, so the back button cannot dismiss it; the English message is used
			// when the localized loading text is null.
			progressDialog = new ProgressDialog(context);

			String strMsg = LocalizationCommonMessages.getInstance()
					.getLocalised_loadingplswait_text();

			if (strMsg == null) {
				progressDialog.setMessage("Loading Please wait...");
			} else {
				progressDialog.setMessage(strMsg);
			}
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);

			// Showing a dialog on a finishing activity would fail its window attachment, so it is
			// skipped.
			if (!context.isFinishing() && progressDialog != null)

				progressDialog.show();

		}
	}

	/**
	 * Close the progress dialog.
	 */
	public void closeProgressDialog() {
		try {
			// The isShowing check makes repeat calls harmless; a failed dismiss is only logged.
			if (progressDialog != null && !context.isFinishing()
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the complete app data.
	 */
	private void deleteAppData() {
		try {
			String packageName = context.getApplicationContext()
					.getPackageName();
			Runtime runtime = Runtime.getRuntime();
			runtime.exec("pm clear " + packageName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected MizeResponse doInBackground(Void... params) {

		// Returning null means onPostExecute, when run by AsyncTask itself, only closes the dialog
		// and does not notify the listener.
		return null;
	}
}
