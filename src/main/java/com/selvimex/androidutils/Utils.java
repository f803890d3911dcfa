package com.selvimex.androidutils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import org.json.JSONObject;

import java.util.Properties;

import models.UserSessionInfo;

/**
 * Helpers of the app's screens: intent actions of screens by key (assets intent.properties), meta storage names,
 * the client and installation, failure messages, record-lock settings, MFA one-time passwords, files and the
 * clipboard.
 */
public class Utils {

    private static final Utils instance = new Utils();
    /** The client this build is made for. */
    private static final String CLIENT_NAME = "diversitech";
    private Gson gson;

    public static Utils getInstance() {
        return instance;
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /** The intent action of the screen named by the key (e.g. ACTIVITY_SERVICE_OVERVIEW), or null. */
    public String getIntentProperty(Context context, String key) {
        return CommonUtilities.getInstance().getServiceProperties(context, "intent.properties").getProperty(key);
    }

    /** The name under which a smart block's metadata is stored locally: installation code and smart block. */
    public String getMetaStorageName(Context context, String sbName) {
        return geteInstallationCode(context) + "_" + sbName;
    }

    public boolean isAClient(String clientName) {
        return CLIENT_NAME.equalsIgnoreCase(clientName);
    }

    /** The installation code of the chosen organization's environment, or "" when none is chosen. */
    public static String geteInstallationCode(Context context) {
        String code = CXCloudSelectedInstance.getInstance().getSelectedInstallationCode();
        return code == null ? "" : code;
    }

    /** user:password of a properties file of the assets, Base64-encoded for an HTTP Basic Authorization header. */
    public static String getBasicAuthenticationEncoding(Context context, String fileName, String userKey, String passwordKey) {
        Properties properties = CommonUtilities.getInstance().getServiceProperties(context, fileName);
        String credentials = properties.getProperty(userKey, "") + ":" + properties.getProperty(passwordKey, "");
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /** Shows the back-end's messages of a failed call, or a general error when it sent none. */
    public void handleFailureData(Activity activity, ResponseMeta meta) {
        StringBuilder messages = new StringBuilder();
        if (meta != null && meta.getAppMessages() != null) {
            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                messages.append(((com.selvimex.domain.appmsg.AppMessage) meta.getAppMessages().get(i)).getShortDesc()).append("\n");
            }
        }
        String text = messages.length() > 0 ? messages.toString().trim() : activity.getString(R.string.Login_error);
        CommonUtilities.getInstance().showDialog(activity, null, activity.getString(R.string.info), text, activity.getString(R.string.ok));
    }

    /** Whether real-time record locking is on (app property enableLockRTC). */
    public boolean checkForLockRTC(Context context) {
        String value = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(context, "enableLockRTC");
        return "YES".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    /** Whether records of the smart block are locked while edited (feature RECORD_LOCK_ + smart block). */
    public boolean isLockEnabled(Context context, String sbName) {
        return AccessControlManager.getInstance().isFeatureIncluded(context, "RECORD_LOCK_" + sbName);
    }

    /** Asks the back-end to send a one-time password to the user's e-mail or mobile number. */
    public void generateMFAOTP(Activity activity, String id, String type, UserSessionInfo userSessionInfo, AsyncTaskListener listener) {
        try {
            JSONObject post = new JSONObject();
            post.put("loginId", userSessionInfo == null ? null : userSessionInfo.getLoginId());
            post.put("type", type);
            post.put("Email".equalsIgnoreCase(type) ? "email" : "mobileNumber", id);
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/mfa/otp/generate");
            bundle.putString("REQUEST_TYPE", "POST");
            bundle.putString("postString", post.toString());
            new GenericAsyncTask(activity, bundle, listener).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Has the back-end check the one-time password the user typed. */
    public void verifyMFAOTP(Activity activity, String id, String type, String otp, UserSessionInfo userSessionInfo, AsyncTaskListener listener) {
        try {
            JSONObject post = new JSONObject();
            post.put("loginId", userSessionInfo == null ? null : userSessionInfo.getLoginId());
            post.put("type", type);
            post.put("Email".equalsIgnoreCase(type) ? "email" : "mobileNumber", id);
            post.put("otp", otp);
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/mfa/otp/verify");
            bundle.putString("REQUEST_TYPE", "POST");
            bundle.putString("postString", post.toString());
            new GenericAsyncTask(activity, bundle, listener).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens a file or URL in an app that shows its type (by extension, e.g. "pdf" or ".pdf"). */
    public void openFile(Activity activity, String url, String type) {
        String extension = type == null ? "" : type.replace(".", "").toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "No app to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    public void copyToClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * The record-lock dialog: who holds the record's lock; "Release" (when offered) asks the
     * listener to give the lock back, "Close" closes it.
     */
    public void showRecLocDialog(androidx.appcompat.app.AppCompatActivity activity, com.selvimex.domain.entitylock.EntityLock lockInfo,
                                 boolean showReleaseBtn, boolean showForceLockBtn, boolean isLockInfoExist,
                                 final LockDialogListener listener) {
        String holder = lockInfo != null && lockInfo.getLockedByUser() != null ? lockInfo.getLockedByUser() : "";
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.info))
                .setMessage(CommonUtilities.getInstance().isRecordLockedByMe(activity, lockInfo)
                        ? "Record is Locked by You" : "Record is Locked by " + holder)
                .setNegativeButton("Close", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.OnDialogClosed("");
                    }
                });
        if (showReleaseBtn) {
            builder.setPositiveButton("Release", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.OnLockReleaseClicked("");
                }
            });
        }
        builder.show();
    }
}
