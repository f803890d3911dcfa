package com.selvimex.channelconnect.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.fragment.OfflineDownloadsFragment;

/**
 * The Offline Documents screen that its home tile opens (action com.selvimex.activity_offline_downloads):
 * the app's main host showing the offline folders and documents, which need no sign-in.
 */
public class OfflineDocumentsActivity extends ChannelConnectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            moveToFragment(new OfflineDownloadsFragment());
        }
    }

    @Override
    public Fragment getLoginFragment() {
        return null;
    }
}
