/*
 * Signs a user in to the selected cloud instance with a user ID and token, as an AsyncTask.
 * onPreExecute notifies the listener first and then shows a blocking progress dialog.
 * doInBackground posts JSON to "/msso/signin" and returns the whole response. onPostExecute, back
 * on the UI thread, dismisses the dialog, parses the response data into a MizeResponse and hands
 * it to the AsyncTaskListener. getServiceProperties is a separate helper that loads a properties
 * file from the app assets; none of the task callbacks call it.
 */
package com.selvimex.kcma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.iot.R;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.networkmanager.MZNetworkManager;
import com.selvimex.networkmanager.MZNetworkRequest;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.parser.JSONParser;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MobileToCCLoginAysncTaskPost extends AsyncTask<Void, Void, MZNetworkResponse> {

    private AsyncTaskListener asyncTaskListener;
    private String userID = null;
    private String token = null;
    /**
     * The initializer calls ChannelConnectActivity.getInstance() at construction time;
     * onPreExecute then replaces this dialog with the one it shows.
     */
    private ProgressDialog progress = new ProgressDialog(ChannelConnectActivity.getInstance());

    public MobileToCCLoginAysncTaskPost(String userID, String token, AsyncTaskListener asyncTaskListener) {
        this.userID = userID;
        this.token = token;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        asyncTaskListener.OnTaskStarted();
        // Indeterminate and not cancelable, so the dialog stays until onPostExecute dismisses it.
        progress = ProgressDialog.show(ChannelConnectActivity.getInstance(), null, null, true, false);
        progress.setContentView(R.layout.progress);
        final TextView textView = progress.findViewById(R.id.txtLoading);
        // The localized label is applied only when the lookup returns non-null; otherwise the
        // layout's default text remains.
        if (LocalizationHelper.getLabelDisplayValue(ChannelConnectActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)) != null) {
            textView.setText(LocalizationHelper.getLabelDisplayValue(ChannelConnectActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)));
        }
        progress.show();
    }

    @Override
    protected void onPostExecute(MZNetworkResponse response) {
        super.onPostExecute(response);
        if (progress != null) {
            progress.dismiss();
        }
        // A null response skips parsing and the completion callback entirely, so the listener gets
        // no OnTaskCompleted call.
        if (response != null) {
            JSONParser<MizeResponse> parser = new JSONParser<>();
            // Parsing runs on the UI thread because doInBackground returns the raw response object
            // rather than its data.
            MizeResponse mizeResponse = parser.covertJsonToDomain(response.getData());
            asyncTaskListener.OnTaskCompleted(mizeResponse);
        }
    }

    @Override
    protected MZNetworkResponse doInBackground(Void... params) {
        MZNetworkManager networkManager = NetworkFactory.getNetworkManager();
        MZNetworkRequest request = new MZNetworkRequest();

        // With no instance base URL the base is set to null explicitly; the service path is always
        // the fixed "/msso/signin".
        if (CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL() != null) {
            request.setBaseURL(CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL());
        } else {
            request.setBaseURL(null);
        }
        request.setServiceURL("/msso/signin");
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("userid", userID);
        queryParams.put("tokenid", token);
        // For example, user "u1" and token "t1" produce a body with keys userid and tokenid.
        request.setContent(new JSONObject(queryParams).toString());
        request.setRequestType("POST");
        request.setContentType("application/json");
        request.setAccept("application/json");
        // Unlike the call in KCMAAuthenAsyncPost, this passes an extra true flag; the full
        // response object is returned so onPostExecute can read its data.
        MZNetworkResponse response = networkManager.processRequest(request, true);
        if (response != null) {
            return response;
        } else
            return null;
    }


    /**
     * Returns an empty Properties when assetName is null or empty. Errors while opening or reading
     * the asset are printed and swallowed rather than thrown, and try-with-resources closes the
     * stream either way.
     */
    public Properties getServiceProperties(Activity activity, String assetName) {
        Properties properties = new Properties();
        if (assetName != null && !assetName.equals("")) {
            try (InputStream in = activity.getAssets().open(assetName)) {
                properties.load(in);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return properties;
    }
}
