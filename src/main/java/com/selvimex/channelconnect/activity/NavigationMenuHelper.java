/*
 * One shared instance is bound by init to the host's drawer and list; refreshMenu does nothing
 * until then. Menu rows come from HomeFragment.getAllowedSmartBlocks in the same order that clicks
 * read them, so a row's position indexes the block list. doLogOut posts /signout when online;
 * after that, or at once when offline, it calls endSession. endSession wipes USER_PREF except the
 * credentials and the remember flag, clears app properties and cancels the time-out alarm. It then
 * shows the login fragment with both drawers locked closed.
 */
package com.selvimex.channelconnect.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.SessionTimeoutReceiver;
import com.selvimex.domain.MizeResponse;

import java.util.List;

/**
 * The left navigation drawer: the menu of the areas the user may use (the same as the home tiles), and logout.
 */
public class NavigationMenuHelper {

    /**
     * Created once and shared; every call acts on whichever activity init bound last.
     */
    private static final NavigationMenuHelper instance = new NavigationMenuHelper();

    public DrawerLayout mDrawerLayout;
    public ListView leftNavView;
    private ChannelConnectActivity activity;

    public static NavigationMenuHelper getInstance() {
        return instance;
    }

    /** Binds the drawer of the host activity. */
    public void init(ChannelConnectActivity activity, DrawerLayout drawerLayout, ListView leftNavView) {
        this.activity = activity;
        this.mDrawerLayout = drawerLayout;
        this.leftNavView = leftNavView;
        leftNavView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                // The list is fetched again at click time and the position is checked against it.
                // For example, if five rows are shown but only four blocks are allowed now, a
                // click on row five is ignored.
                List<HomeFragment.SmartBlock> blocks = HomeFragment.getAllowedSmartBlocks(NavigationMenuHelper.this.activity);
                if (position < blocks.size()) {
                    blocks.get(position).open(NavigationMenuHelper.this.activity);
                }
            }
        });
        refreshMenu();
    }

    /** Fills the menu with the areas the user may use now. */
    public void refreshMenu() {
        // Before init there is no list to fill.
        if (activity == null || leftNavView == null) {
            return;
        }
        List<HomeFragment.SmartBlock> blocks = HomeFragment.getAllowedSmartBlocks(activity);
        String[] labels = new String[blocks.size()];
        for (int i = 0; i < labels.length; i++) {
            // labelId is a string resource, so the labels follow the app's current language.
            labels[i] = activity.getString(blocks.get(i).labelId);
        }
        leftNavView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
    }

    /**
     * Ends the session: tells the back-end (when online), then forgets the session, its app properties and its
     * time-out check (the user name and password stay for an offline login) and shows the login screen with the
     * drawers locked.
     */
    public void doLogOut() {
        if (activity == null) {
            return;
        }
        // Offline: the back-end is not told and only the local session is ended.
        if (!ConnectionManager.getInstance().isInternetAvailable(activity)) {
            endSession();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/signout");
        bundle.putString("REQUEST_TYPE", "POST");
        bundle.putString("postString", "{}");
        // The listener ends the session whatever the result, so a failed or null signout still
        // logs the user out on the device.
        new GenericAsyncTask(activity, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                endSession();
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        }, true).execute();
    }

    /** Forgets the session on the device and shows the login screen. */
    public void endSession() {
        // Needs init to have bound the activity; mode 0 is MODE_PRIVATE.
        SharedPreferences pref = activity.getSharedPreferences("USER_PREF", 0);
        String userName = pref.getString("USER_NAME", null);
        String password = pref.getString("PASSWORD", null);
        boolean remember = pref.getBoolean("REMEMBER_PASSWORD", false);
        // clear() followed by re-puts means only these three keys survive the commit. Example: if
        // USER_NAME is null, neither name nor password is kept, but the remember flag is still
        // written.
        SharedPreferences.Editor editor = pref.edit().clear();
        if (userName != null) {
            editor.putString("USER_NAME", userName).putString("PASSWORD", password);
        }
        editor.putBoolean("REMEMBER_PASSWORD", remember).commit();
        AppPropertiesHolder.getInstance().setAppProperties(null);
        CommonUtilities.getInstance().saveDevicePreference(activity, "isFromLogout", true);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel removes alarms whose PendingIntent matches this one: the same
        // receiver intent and request code 0.
        alarmManager.cancel(PendingIntent.getBroadcast(activity, 0, new Intent(activity, SessionTimeoutReceiver.class),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
        // Rebuilt because the allowed blocks can change once the session is gone.
        refreshMenu();
        // Pops the whole back stack so that back cannot return to screens of the ended session.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment login = activity.getLoginFragment();
        if (login != null) {
            activity.moveToFragment(login);
        }
        // Locked closed so that neither drawer can be swiped open on the login screen.
        activity.setDrawerLockMode(mDrawerLayout, DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftNavView);
        activity.setDrawerLockMode(RightNavigationMenuHelper.getInstance().mRightDrawerLayout,
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED, RightNavigationMenuHelper.getInstance().rightNavView);
    }
}
