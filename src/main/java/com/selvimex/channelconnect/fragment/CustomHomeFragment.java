package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.R;

import models.UserSessionInfo;

/**
 * The home screen of a logged-in user other than a technician (or when a custom home is configured): a greeting
 * with the user's name over the list of areas the user may use.
 */
public class CustomHomeFragment extends HomeFragment {

    private static CustomHomeFragment instance;

    public static CustomHomeFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        UserSessionInfo user = CommonUtilities.getInstance().getUserSessionInfo(getActivity());
        ((TextView) view.findViewById(R.id.home_greeting)).setText(
                user == null ? getString(R.string.home_greeting_guest) : getString(R.string.home_greeting, user.getName()));
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_home_fragment;
    }
}
