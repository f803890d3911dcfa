/*
 * Sends a user ID and password as a JSON POST to the selected cloud instance's sign-on endpoint,
 * off the UI thread. It passes the raw response body to a KCMAAuthenListener. onPreExecute tells
 * the listener the task started and shows a non-cancelable progress dialog on the current
 * ChannelConnectActivity. doInBackground delegates to doKcmaLogin. onPostExecute dismisses the
 * dialog and forwards the result, but only when it is non-null.
 */
package com.selvimex.kcma;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.selvimex.common.LocalizationHelper;
import com.selvimex.iot.R;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.networkmanager.MZNetworkManager;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class KCMAAuthenAsyncPost extends AsyncTask<Void, Void, String> {
    private KCMAAuthenListener kcmaAuthenListener;
    private String userID = null;
    private String password = null;
    /**
     * Obtained from NetworkFactory when the task object is constructed; only doKcmaLogin uses it.
     */
    private MZNetworkManager manger = NetworkFactory.getNetworkManager();
    private ProgressDialog progress;

    public KCMAAuthenAsyncPost(String userID, String password, KCMAAuthenListener kcmaAuthenListener) {
        this.userID = userID;
        this.password = password;
        this.kcmaAuthenListener = kcmaAuthenListener;
    }

    protected String doInBackground(Void... params) {
        return doKcmaLogin();
    }

    protected void onPreExecute() {
        /** The on task started method is an interface method which will be implemented by activity to track if the task started */
        kcmaAuthenListener.OnTaskStarted();
        super.onPreExecute();
        // The trailing true, false make the dialog indeterminate and not cancelable, so the user
        // cannot dismiss it until onPostExecute runs; it needs
        // ChannelConnectActivity.getInstance() to return a live activity.
        progress = ProgressDialog.show(ChannelConnectActivity.getInstance(), null, null, true, false);
        progress.setContentView(R.layout.progress);
        TextView textView = progress.findViewById(R.id.txtLoading);
        // The label text is replaced only when the localization lookup returns non-null; otherwise
        // the layout's own text stays.
        if (LocalizationHelper.getLabelDisplayValue(ChannelConnectActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)) != null) {
            textView.setText(LocalizationHelper.getLabelDisplayValue(ChannelConnectActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)));
        }
        progress.show();
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progress != null) {
            progress.dismiss();
        }
        // When there was no response the dialog is still dismissed, but OnTaskCompleted is never
        // called, so the listener only ever saw OnTaskStarted.
        if (result != null) {
            kcmaAuthenListener.OnTaskCompleted(result);
        }
    }

    /**
     * Performs blocking network I/O, so it must not be called on the main thread.
     */
    public String doKcmaLogin() {
        MZNetworkRequest request = new MZNetworkRequest();
        // Each URL is set only when the selected instance supplies it; a null value leaves that
        // part of the request unset.
        if (CXCloudSelectedInstance.getInstance().getSelectedInstanceSSOURL() != null) {
            request.setBaseURL(CXCloudSelectedInstance.getInstance().getSelectedInstanceSSOURL());
        }
        if (CXCloudSelectedInstance.getInstance().getSelectedInstanceTokenURL() != null) {
            request.setServiceURL(CXCloudSelectedInstance.getInstance().getSelectedInstanceTokenURL());
        }

        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("txtUserID", userID);
        queryParams.put("txtUserPassword", password);
        // For example, user "u1" and password "p" give a body with keys txtUserID and
        // txtUserPassword; key order in the JSON is not fixed because the map is a HashMap.
        request.setContent(new JSONObject(queryParams).toString());

        request.setRequestType("POST");
        request.setContentType("application/json");
        request.setAccept("application/json");
        MZNetworkResponse response = manger.processRequest(request);
        if (response != null) {
            // Only the body string is returned; everything else in the response object is dropped
            // here.
            return response.getData();
        } else
            return null;
    }

}
