/*
 * One shared instance is bound by init to the host's right drawer. Its logout button calls the
 * left helper's doLogOut, so both drawers end the session the same way. refreshProfile reads
 * session info only while someone is logged in.
 */
package com.selvimex.channelconnect.activity;

import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.R;

import models.UserSessionInfo;

/**
 * The right navigation drawer: the logged-in user's profile (name, e-mail) and logout.
 */
public class RightNavigationMenuHelper {

    private static final RightNavigationMenuHelper instance = new RightNavigationMenuHelper();

    public DrawerLayout mRightDrawerLayout;
    public View rightNavView;
    private ChannelConnectActivity activity;

    public static RightNavigationMenuHelper getInstance() {
        return instance;
    }

    /** Binds the drawer of the host activity. */
    public void init(ChannelConnectActivity activity, DrawerLayout drawerLayout, View rightNavView) {
        this.activity = activity;
        this.mRightDrawerLayout = drawerLayout;
        this.rightNavView = rightNavView;
        // The drawer view must contain btn_logout; the listener is set once per init.
        rightNavView.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationMenuHelper.getInstance().doLogOut();
            }
        });
        refreshProfile();
    }

    /** Shows the logged-in user's name and e-mail (empty when no one is logged in). */
    public void refreshProfile() {
        // Before init there is no view to fill.
        if (activity == null || rightNavView == null) {
            return;
        }
        UserSessionInfo user = CommonUtilities.getInstance().isLogeedin(activity)
                ? CommonUtilities.getInstance().getUserSessionInfo(activity) : null;
        ((TextView) rightNavView.findViewById(R.id.txt_profile_name)).setText(user == null ? "" : user.getName());
        ((TextView) rightNavView.findViewById(R.id.txt_profile_email)).setText(user == null ? "" : user.getEmail());
    }
}
