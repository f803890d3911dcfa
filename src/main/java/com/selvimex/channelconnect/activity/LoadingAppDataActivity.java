/*
 * Starts the app-cache download through AppDataHolder with a receiver bound to the main thread.
 * The screen names each request as it is reported and closes with RESULT_OK once the reported
 * waiting count is zero.
 */
package com.selvimex.channelconnect.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.common.AppDataHolder;

/**
 * A screen shown while the session's app data downloads; it names each download and closes (RESULT_OK) when all
 * are done.
 */
public class LoadingAppDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the layout inflates with it.
        setTheme(R.style.BlueActionBarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_app_data_activity);
        final TextView text = (TextView) findViewById(R.id.txt_loading_app_data);
        AppDataHolder.downloadCompleteAppCache(this, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                text.setText("Downloading " + resultData.getString("REQUEST_NAME") + "...");
                // A bundle without the waitingIntentCount key reads as 0 and also closes the
                // screen.
                if (resultData.getInt("waitingIntentCount") == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
