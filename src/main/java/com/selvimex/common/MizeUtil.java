package com.selvimex.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvimex.pdi.R;

/**
 * Connection check and message dialog of the inspection screens.
 */
public class MizeUtil {

	/** True when connected; otherwise the no-connection message is shown. */
	public static boolean connectionAvailable(Activity activity) {
		if (activity == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info != null && info.isConnected()) {
			return true;
		}
		showDialog(activity, activity.getString(R.string.Label_netWorkMsg));
		return false;
	}

	/** An information dialog with the message and an OK button. */
	public static void showDialog(Activity activity, String message) {
		if (activity != null) {
			com.selvimex.CommonUtilities.getInstance().showDialog(activity, null, activity.getString(R.string.MSG_INFO), message,
					activity.getString(R.string.MSG_OK));
		}
	}
}
