package com.selvimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

/**
 * App-wide helpers: the user's preferences (USER_PREF), dialogs and alerts.
 */
public class CommonUtilities {

	private static final CommonUtilities instance = new CommonUtilities();
	private static final String USER_PREF = "USER_PREF";

	/** When true, background calls made without an explicit choice show no progress dialog. */
	public boolean hideProgressBar = false;

	public static CommonUtilities getInstance() {
		return instance;
	}

	public void savePreference(Context context, String key, String value) {
		context.getSharedPreferences(USER_PREF, 0).edit().putString(key, value).commit();
	}

	public void savePreference(Context context, String key, boolean value) {
		context.getSharedPreferences(USER_PREF, 0).edit().putBoolean(key, value).commit();
	}

	/** The stored text, or "" when nothing is stored under the key. */
	public String getPreference(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(USER_PREF, 0);
		Object value = pref.getAll().get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public boolean isLogeedin(Context context) {
		return context != null && context.getSharedPreferences(USER_PREF, 0).getBoolean("LOGGEDIN", false);
	}

	public void showDialog(Activity activity, String title, String heading, String message, String buttonText) {
		showDialog(activity, title, heading, message, buttonText, null);
	}

	/** Shows the message with one button; the listener, if any, runs after the dialog closes. */
	public void showDialog(Activity activity, String title, String heading, String message, String buttonText,
			final View.OnClickListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(heading)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(buttonText, null)
				.create();
		dialog.show();
		final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void showDeviceBlockAlert(Activity activity, String message, String title, String detail, String buttonText) {
		showDialog(activity, title, title, message, buttonText);
	}
}
