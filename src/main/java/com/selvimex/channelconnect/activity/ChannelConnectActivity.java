package com.selvimex.channelconnect.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.domain.branding.MZBranding;
import com.selvimex.domain.cxcloudconfig.UpdateAppDetails;

import java.util.Properties;

/**
 * The app's one screen host: the action bar with its title, the left and right navigation drawers, the bottom
 * bar and the fragment container in which login, home and every area's screens are shown. Subclasses (the
 * launcher) choose the organization, login and home fragments and the update check.
 */
public class ChannelConnectActivity extends AppCompatActivity {

    private static ChannelConnectActivity instance;
    /** The device UID sent with the last login. */
    public static String deviceUUID;

    public MZBranding branding;
    public BrandingHelper brandManager;
    public TextView txtActionBarTitleView;
    public View bottomBarLayout;
    public View ll_indicator;
    public Typeface typeface_images;

    public boolean isTrimbleLoginbtnPressed;
    public boolean isCustomHome;
    public boolean isFrmQV;
    public boolean isLocalLabelsLoaded;
    public boolean isHomeElasticDataDownloaded;

    public static ChannelConnectActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored first: setAppTheme and the fragments reach this activity through getInstance().
        instance = this;
        brandManager = new BrandingHelper(this);
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.cc_main_activity);
        typeface_images = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        bottomBarLayout = findViewById(R.id.bottomBar);
        ll_indicator = findViewById(R.id.ll_indicator);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationMenuHelper.getInstance().init(this, drawerLayout, (ListView) findViewById(R.id.left_drawer));
        RightNavigationMenuHelper.getInstance().init(this, drawerLayout, findViewById(R.id.right_drawer));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.cc_actionbar_title);
            txtActionBarTitleView = (TextView) actionBar.getCustomView().findViewById(R.id.txt_actionbar_title);
        }
        if (savedInstanceState == null) {
            Fragment login = getLoginFragment();
            if (login != null) {
                moveToFragment(login);
            }
            getUpdatedAppDetails();
        }
        handleSessionExpired(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleSessionExpired(intent);
    }

    /**
     * Opened because the session ran out (extra isSessionExpired): forgets the session on the device (the server has
     * ended it already) and says so on the login screen.
     */
    private void handleSessionExpired(Intent intent) {
        if (intent != null && intent.getBooleanExtra("isSessionExpired", false)) {
            intent.removeExtra("isSessionExpired");
            NavigationMenuHelper.getInstance().endSession();
            CommonUtilities.getInstance().showDialog(this, null, getString(R.string.info),
                    getString(R.string.session_expired_note), getString(R.string.ok));
        }
    }

    /** Applies the app's theme; the launcher adds the organization's colours. */
    public void setAppTheme() {
        branding = getMZBranding();
        setTheme(R.style.BlueActionBarTheme);
    }

    /** The app's own branding (asset branding.json), or null. */
    public MZBranding getMZBranding() {
        return (MZBranding) brandManager.getBrandingProperties(MZBranding.class.getName());
    }

    public Fragment getOrganizationFragment() {
        return null;
    }

    public Fragment getHomeFragment() {
        return new HomeFragment();
    }

    public Fragment getLoginFragment() {
        return null;
    }

    public Fragment getLoginWithScanFragment() {
        return null;
    }

    public Fragment getForgetPasswordFragment() {
        return null;
    }

    /** Checks the search index for a newer release of the app; the launcher does it. */
    public void getUpdatedAppDetails() {
    }

    /** Shows the update dialog; the launcher does it. */
    public void showUpdateAppDialog(UpdateAppDetails updateAppDetails, boolean isMandatory) {
    }

    /** The search index address of the app's release details (assets elasticsearch_details.properties). */
    public String getFullURL() {
        Properties properties = CommonUtilities.getInstance().getServiceProperties(this, "elasticsearch_details.properties");
        String base = properties.getProperty("ELASTIC_BASE_URL");
        String index = properties.getProperty("ELASTIC_APP_UPDATE_INDEX");
        return base == null || index == null ? null : base + "/" + index;
    }

    /** Whether the installed version is at least the minimum supported one (true when none is given). */
    public boolean isAppSupportMinVersion(UpdateAppDetails updateAppDetails) {
        return updateAppDetails.getMinSupportedVersion() == null
                || getInstalledVersionCode() >= updateAppDetails.getMinSupportedVersion().getVersionCode();
    }

    /** Whether the release is newer than the installed version. */
    public boolean isUpdateAvailable(UpdateAppDetails updateAppDetails) {
        return getInstalledVersionCode() < updateAppDetails.getVersionCode();
    }

    private int getInstalledVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether a technician is logged in. */
    public boolean isTechnicianLoggedIn() {
        return CommonUtilities.getInstance().isLogeedin(this)
                && "technician".equalsIgnoreCase(CommonUtilities.getInstance().getGroupName(this));
    }

    /** Back to home: the back stack is cleared and the home fragment shown. */
    public void checkHomeFragmentInstance(NavigationHandler navigationHandler) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment home = getHomeFragment();
        if (home != null) {
            moveToFragment(home);
            navigationHandler.commitAndExecutePendingTrans(fragmentManager, fragmentManager.beginTransaction());
        }
    }

    /** Back to the quick view the user came from, else home. */
    public void checkQuickViewFragmentInstance(NavigationHandler navigationHandler) {
        isFrmQV = false;
        checkHomeFragmentInstance(navigationHandler);
    }

    public void setDrawerLockMode(DrawerLayout drawerLayout, int lockMode, View drawerView) {
        if (drawerLayout != null && drawerView != null) {
            drawerLayout.setDrawerLockMode(lockMode, drawerView);
        }
    }

    /** Shows the fragment in the container, tagged with its class name. */
    public void moveToFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Shows the fragment sliding in (1); other values show it plainly. */
    public void moveToFragment(Fragment fragment, int animation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation == 1) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    /** Shows the fragment sliding in, kept on the back stack so back slides back. */
    public void moveBidirectionalFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** A spinning progress dialog, not cancellable, already shown. */
    public ProgressDialog setUIForProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Label_LoadingPlsWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /** Re-applies the texts of the screen's chrome (menu, profile) once the labels and the session are loaded. */
    public void getAllCommonLocalizedText() {
        NavigationMenuHelper.getInstance().refreshMenu();
        RightNavigationMenuHelper.getInstance().refreshProfile();
        invalidateOptionsMenu();
    }
}
