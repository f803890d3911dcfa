/*
 * Android activity that shows locator search results. onCreate applies the branding theme and,
 * when the session carries a transient language code, switches the resource locale. It then
 * inflates the layout, registers its result container with LocatorSpecs, reads the search
 * parameters from the intent extras and builds a branded custom action bar. It re-packs those
 * parameters into one Bundle, stored in LocatorSpecs and handed to the first fragment: help,
 * details or map, chosen by srcFragment. A static field holds the live instance from onCreate to
 * onDestroy, and onResume and onDestroy re-point LocatorSpecs' container.
 */
package com.selvimex.locator.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.locator.R;
import com.selvimex.locator.common.LocatorSpecs;
import com.selvimex.locator.fragment.LocationDetailsFragment;
import com.selvimex.locator.fragment.LocationsMapViewFragment;
import com.selvimex.locator.fragment.LocatorHelpFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.Locale;

public class LocationsResultActivity extends AppCompatActivity {

    Bundle extras;
    /**
     * Defaults hold only when the intent has no extras; with extras, keys read without a default
     * argument take whatever the bundle returns.
     */
    public String srcFragment = "", actionBarTitle = "Locator", searchedLocation = "", selectedCategory = "", selected_res_location = "";
    public static LocationsResultActivity activityInstance;
    /**
     * Stay 0 when there are no extras.
     */
    public double enteredLattitude = 0, enteredLongtitude = 0;
    public int zoomlevel = 5;

    public LocationsResultActivity() {
    }

    /**
     * Returns the shared static field, so every instance gives the same answer; null before
     * onCreate or after the holding instance is destroyed.
     */
    public LocationsResultActivity getActivityInstance() {
        return activityInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so code reaching the static field during onCreate sees this
        // instance; it is cleared again in onDestroy.
        activityInstance = this;
        // Runs before setContentView so the theme applies to the views inflated there.
        setAppTheme();
        // Session, transient locale and language code are each null-checked before the chain is
        // dereferenced; if any is missing, the current locale stays.
        if (CommonUtilities.getInstance().getUserSessionInfo(
                LocationsResultActivity.this) != null
                && CommonUtilities
                .getInstance()
                .getUserSessionInfo(LocationsResultActivity.this)
                .getTransientLocale() != null
                && CommonUtilities
                .getInstance()
                .getUserSessionInfo(LocationsResultActivity.this)
                .getTransientLocale().getLanguageCode2() != null) {
            // setting language configuration
            Resources res = getResources();
            DisplayMetrics displayMetrics = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // A code such as "EN" becomes Locale "en".
            conf.setLocale(new Locale(CommonUtilities.getInstance()
                    .getUserSessionInfo(LocationsResultActivity.this)
                    .getTransientLocale().getLanguageCode2().toLowerCase()));
            // Updated before setContentView so the layout's strings resolve in the chosen
            // language.
            res.updateConfiguration(conf, displayMetrics);
        }
        setContentView(R.layout.locations_result_activity);
        // Must precede fragment navigation, which reads the id back through getContainerID.
        LocatorSpecs.getInstance().setContainerID(LocationsResultActivity.this, R.id.display_location_result);
        extras = getIntent().getExtras();
        if (extras != null) {
            srcFragment = extras.getString("srcFragment");
            actionBarTitle = extras.getString("typeOfLocator");
            searchedLocation = extras.getString("searched_location");
            // Coordinates arrive as strings; a missing key or non-numeric text makes parseDouble
            // throw here.
            enteredLattitude = Double.parseDouble(extras.getString("searched_lattitude"));
            enteredLongtitude = Double.parseDouble(extras.getString("searched_longitude"));
            selectedCategory = extras.getString("selectedCategory", "");
            selected_res_location = extras.getString("selected_res_location", "");
            zoomlevel = extras.getInt("zoomlevel", 5);
        }
        // Uses the action bar of the activity LocatorSpecs reports, which need not be this
        // activity.
        ActionBar actionBar = LocatorSpecs.getInstance().getActivityInstance().getSupportActionBar();
        actionBar.setCustomView(R.layout.location_result_action_bar);
        final TextView btnBackArrow = (TextView) actionBar.getCustomView()
                .findViewById(R.id.btn_res_locator_back_arrow);
        btnBackArrow.setTypeface(LocatorSpecs.getInstance().typeFace);
        btnBackArrow.bringToFront();
        final TextView actionBarTitleText = (TextView) actionBar.getCustomView()
                .findViewById(R.id.txt_res_locator_header);
        actionBarTitleText.setText(actionBarTitle);
        // setDisplayOptions replaces all flags, so only the custom view is shown and the default
        // title and home items are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        CXBranding.getInstance().setActionBarBackArrowColor(this,
                btnBackArrow);
        CXBranding.getInstance().setActionBarTitleColor(this,
                actionBarTitleText);
        CXBranding.getInstance().setActionBarColor(this, actionBar.getCustomView());

        // Same keys and string formats as the incoming extras, so fragments read one layout; a
        // latitude of 12.5 is stored back as "12.5".
        Bundle locatorArgs = new Bundle();
        locatorArgs.putString("srcFragment", srcFragment);
        locatorArgs.putString("typeOfLocator", actionBarTitle);
        locatorArgs.putString("searched_location", searchedLocation);
        locatorArgs.putString("searched_lattitude", enteredLattitude + "");
        locatorArgs.putString("searched_longitude", enteredLongtitude + "");
        locatorArgs.putString("selectedCategory", selectedCategory);
        locatorArgs.putString("selected_res_location", selected_res_location);
        locatorArgs.putInt("zoomlevel", zoomlevel);
        LocatorSpecs.getInstance().setLocationResultArguments(locatorArgs);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Matching ignores case, so "locatorhelpfragment" also opens help; an empty or
        // unrecognised value falls through to the map view.
        if (!srcFragment.equals("") && srcFragment.equalsIgnoreCase("LocatorHelpFragment")) {
            Fragment locatorHelpFragment = new LocatorHelpFragment();
            NavigationHandler.getInstance().navigateToFragment(LocatorSpecs.getInstance().getContainerID(),
                    getSupportFragmentManager(), fragmentTransaction, locatorHelpFragment, locatorArgs);
        } else if (!srcFragment.equals("") && srcFragment.equalsIgnoreCase("OverViewFragment")) {
            Fragment locatorDetailsFragment = new LocationDetailsFragment();
            NavigationHandler.getInstance().navigateToFragment(LocatorSpecs.getInstance().getContainerID(),
                    getSupportFragmentManager(), fragmentTransaction, locatorDetailsFragment, locatorArgs);
        } else {
            Fragment locatorMapViewFragment = new LocationsMapViewFragment();
            NavigationHandler.getInstance().navigateToFragment(LocatorSpecs.getInstance().getContainerID(),
                    getSupportFragmentManager(), fragmentTransaction, locatorMapViewFragment, locatorArgs);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so portrait is forced whenever the feature is included.
        if (AccessControlManager.getInstance().isFeatureIncluded(
                LocatorSpecs.getInstance().getActivityInstance(), "FEATURE_FORCE_ENABLE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Re-registers the container on each return to this screen, since another screen may have
        // set a different one meanwhile.
        LocatorSpecs.getInstance().setContainerID(LocationsResultActivity.this, R.id.display_location_result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (activityInstance == this) {
            activityInstance = null;
        }
        // Hands the container setting back to the sub-activity and sub-container LocatorSpecs
        // holds.
        LocatorSpecs.getInstance().setContainerID(LocatorSpecs.getInstance().getSubActivityInstance(),
                LocatorSpecs.getInstance().getSubContainer());
    }

    private void setAppTheme() {

        // Delegates to the branding manager, passing BlueActionBarTheme as the style.
        CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme);

    }
}
