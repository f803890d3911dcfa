/*
 * Builds the home screen's tiles. getAllowedSmartBlocks filters the fixed SMART_BLOCKS table by
 * login state, onCreateView shows the labels of the allowed blocks through an ArrayAdapter, and a
 * tap calls open on the matching block. Labels are built in the same order as the filtered block
 * list, so a tile's position indexes straight into that list. open hands the feedback, service and
 * technician blocks to in-app handlers and resolves the others as an intent inside this app's
 * package. onCreate records the live fragment for getInstance, and onResume restores the host's
 * action bar, title and menus.
 */
package com.selvimex.channelconnect.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.RightNavigationMenuHelper;
import com.selvimex.locator.common.LocatorSpecs;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.service.ServiceSpecs;
import com.selvimex.vocforms.common.VOCFormsSpecs;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: a tile for each area (smart block) the user may use, by the privileges saved at login (or,
 * browsing without login, the features turned on). A tile opens its area's screen through the intent action
 * named in assets intent.properties.
 */
public class HomeFragment extends Fragment {

    /**
     * Set in onCreate and not cleared anywhere here, so getInstance gives the most recently
     * created fragment, or null before the first one.
     */
    private static HomeFragment instance;

    /** The technician-management block (clock in/out, reported time): its name and its access key. */
    public static final String SB_TECH_MANAGEMENT = "sb_tech_management";

    /** One area of the app: its access key, its label and the key of its screen's intent action. */
    public static class SmartBlock {
        public final String accessKey;
        public final int labelId;
        public final String intentKey;

        SmartBlock(String accessKey, int labelId, String intentKey) {
            this.accessKey = accessKey;
            this.labelId = labelId;
            this.intentKey = intentKey;
        }

        /**
         * Opens the area's screen, or says that it is not available in this build. The feedback,
         * service and technician-management blocks show their overview in the host's content frame; the
         * locator opens on the device's current location, the parts catalog with its table of contents.
         */
        public void open(Activity activity) {
            // These handler checks run before any intent lookup, so these blocks work without
            // their intent action resolving. An activity that is not an AppCompatActivity falls
            // through to the intent path.
            if (activity instanceof AppCompatActivity && Access_Control_Key_Constants.SB_VOC.equals(accessKey)) {
                VOCFormsSpecs.getInstance().initVocFormsSpecs((AppCompatActivity) activity, R.id.content_frame);
                return;
            }
            if (activity instanceof AppCompatActivity && (Access_Control_Key_Constants.SB_SERVICE_ORDER.equals(accessKey)
                    || SB_TECH_MANAGEMENT.equals(accessKey))) {
                ServiceSpecs.getInstance().initServiceSpecs((AppCompatActivity) activity, R.id.content_frame, accessKey);
                return;
            }
            String action = Utils.getInstance().getIntentProperty(activity, intentKey);
            // setPackage limits resolution to this app's own activities. When the property lookup
            // gives null, the intent stays null and the toast below is shown.
            Intent intent = action == null ? null : new Intent(action).setPackage(activity.getPackageName());
            // resolveActivity returns null when no activity handles the action, so the user sees
            // the not-available toast instead of startActivity throwing ActivityNotFoundException.
            if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                if (activity instanceof AppCompatActivity && Access_Control_Key_Constants.SB_LOCATOR.equals(accessKey)) {
                    LocatorSpecs.getInstance().openCurrentLocation((AppCompatActivity) activity, intent, activity.getString(labelId));
                } else if (activity instanceof AppCompatActivity && Access_Control_Key_Constants.SB_PARTS.equals(accessKey)) {
                    PartsCatalogSpecs.getInstance().openTableContents((AppCompatActivity) activity, intent);
                } else {
                    activity.startActivity(intent);
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.area_not_available, activity.getString(labelId)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Array order is tile order. Service orders and technician management share
     * ACTIVITY_SERVICE_OVERVIEW, but open sends both to ServiceSpecs with their own access key
     * before the intent is used.
     */
    private static final SmartBlock[] SMART_BLOCKS = {
            new SmartBlock(Access_Control_Key_Constants.SB_KNOWLEDGE_CENTER, R.string.home_knowledge_center, "ACTIVITY_KNOWLEDGE_CENTER"),
            new SmartBlock(Access_Control_Key_Constants.SB_VOC, R.string.home_feedback_forms, "ACTIVITY_VOC_FORMS"),
            new SmartBlock(Access_Control_Key_Constants.SB_SERVICE_ORDER, R.string.home_service_orders, "ACTIVITY_SERVICE_OVERVIEW"),
            new SmartBlock(SB_TECH_MANAGEMENT, R.string.home_tech_management, "ACTIVITY_SERVICE_OVERVIEW"),
            new SmartBlock(Access_Control_Key_Constants.SB_INSPECTION_MAIN, R.string.home_inspections, "ACTIVITY_INSPECTION_SUMMARY"),
            new SmartBlock(Access_Control_Key_Constants.SB_PARTS, R.string.home_parts_catalog, "ACTIVITY_PARTS_CATALOG"),
            new SmartBlock(Access_Control_Key_Constants.SB_LOCATOR, R.string.home_locator, "ACTIVITY_LOCATOR"),
            new SmartBlock(Access_Control_Key_Constants.SB_INBOX, R.string.home_notifications, "ACTIVITY_PUSH_NOTIFICATION"),
            new SmartBlock(Access_Control_Key_Constants.SB_OFFLINE_DWNLDS, R.string.home_offline_documents, "ACTIVITY_OFFLINE_DOWNLOADS"),
            new SmartBlock(Access_Control_Key_Constants.ENABLE_FAVOURITES_IN_HOMESCREEN, R.string.home_favourites, "ACTIVITY_FAVOURITES"),
            new SmartBlock(Access_Control_Key_Constants.MYNOTIFICATIONS_RETRIEVE, R.string.home_notification_preferences, "ACTIVITY_MY_NOTIFICATIONS"),
    };

    public static HomeFragment getInstance() {
        return instance;
    }

    /** The areas the user may use: by privilege when logged in, else by feature. */
    public static List<SmartBlock> getAllowedSmartBlocks(Context context) {
        boolean loggedIn = CommonUtilities.getInstance().isLogeedin(context);
        List<SmartBlock> allowed = new ArrayList<SmartBlock>();
        for (SmartBlock block : SMART_BLOCKS) {
            // Logged in, a block needs the privilege; logged out, it needs the feature flag. For
            // example, a block whose feature is on but whose privilege is missing shows only while
            // browsing without login.
            if (loggedIn ? AccessControlManager.getInstance().isAccessAllowed(context, block.accessKey, null, null)
                    : AccessControlManager.getInstance().isFeatureIncluded(context, block.accessKey)) {
                allowed.add(block);
            }
        }
        return allowed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Final so the click listener can index it. Each label is added in the same order, so tile
        // position p matches blocks.get(p).
        final List<SmartBlock> blocks = getAllowedSmartBlocks(getActivity());
        List<String> labels = new ArrayList<String>();
        for (SmartBlock block : blocks) {
            labels.add(getString(block.labelId));
        }
        // Typed as an AdapterView, so any adapter view with this id in the layout works.
        AdapterView<android.widget.ListAdapter> tiles = view.findViewById(R.id.home_tiles);
        tiles.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.home_tile_item, labels));
        tiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getActivity is read at tap time rather than captured when the view is built.
                blocks.get(position).open(getActivity());
            }
        });
        // The empty note shows only when no block passed the filter.
        view.findViewById(R.id.home_no_tiles).setVisibility(blocks.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is ChannelConnectActivity and that its static instance is set. The left
        // menu and right profile are refreshed each time this screen returns to the front.
        ChannelConnectActivity activity = ChannelConnectActivity.getInstance();
        activity.getSupportActionBar().show();
        activity.setTitle(getString(R.string.home_title));
        NavigationMenuHelper.getInstance().refreshMenu();
        RightNavigationMenuHelper.getInstance().refreshProfile();
    }

    /** The layout of the screen; it has the tiles (home_tiles) and the empty note (home_no_tiles). */
    protected int getLayoutId() {
        // An override must return a layout holding both home_tiles and home_no_tiles, because
        // onCreateView looks up both ids without checking for null.
        return R.layout.home_fragment;
    }
}
