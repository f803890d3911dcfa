/*
 * Android activity that adapts the shared channel-connect activity to the cloud-configured app. It
 * themes the action bar, chooses which fragment serves as the home, login or organization screen,
 * routes the back button by the visible fragment's tag, and queries a remote search index for app
 * updates. A static instance set in onCreate lets listeners and other classes reach the running
 * activity. Colors come from the branding object or, when one has been saved, from the config JSON
 * in CX_CLOUD_USER_PREF, which takes priority. The isUpdateSelected flag links the update dialogs
 * to the fragment getters.
 */
package com.selvimex.diversitech;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.RightNavigationMenuHelper;
import com.selvimex.channelconnect.fragment.CustomHomeFragment;
import com.selvimex.channelconnect.fragment.ForgotPasswordFragment;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.diversitech.fragment.CXCloudLoginFragment;
import com.selvimex.diversitech.fragment.OrganizationFragment;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.domain.cxcloudconfig.Hits;
import com.selvimex.domain.cxcloudconfig.UpdateAppDetails;
import com.selvimex.elasticsearch.ElasticRespListener;
import com.selvimex.elasticsearch.ElasticSearchHandler;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CxCloudActivity extends ChannelConnectActivity {


    /**
     * Static handle to the most recently created instance; getInstance returns it, and dialogs,
     * listeners and fragment getters use it to reach the running activity.
     */
    private static CxCloudActivity activityinstance;
    /**
     * Recomputed in getLoginFragment from whether the cloud config marks the organization as demo;
     * it is public so other code can read it.
     */
    public boolean isDemoOrgSelected = false;
    /**
     * One-shot flag set when the user chooses Logout or Update Now in an update dialog; the next
     * getHomeFragment or getLoginFragment call returns the organization screen and clears it.
     */
    boolean isUpdateSelected = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that any code reached from the superclass's onCreate
        // that calls getInstance gets this activity rather than null or a previous instance.
        activityinstance = this;
        super.onCreate(savedInstanceState);
    }

    public static CxCloudActivity getInstance() {
        return activityinstance;
    }

    /**
     * Applies colors in two layers. It first uses the branding object, or built-in blue resources
     * when branding is null. Then, if a cloud config JSON has been saved, it re-applies the theme
     * through CXBranding and overrides the bar background and title color from that config.
     */
    @Override public void setAppTheme(){
        branding = getMZBranding();
        if(branding != null) {

            try {
                setTheme(R.style.BaseActionBarTheme);
                // Copies the single-question setting to both main activity singletons; if either
                // singleton is null, the NullPointerException is caught below and the remaining
                // color steps are skipped, though the theme set above stays.
                MainActivity.getMainActivityInstance().isSingleQuestion =  branding.getIsSingleQuestion();
                VOCMainActivity.getMainActivityInstance().isSingleQuestion =  branding.getIsSingleQuestion();
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; a malformed
                // string throws IllegalArgumentException and a null string NullPointerException,
                // and the catch handles both.
                int col = Color.parseColor(branding.getNavBarColor());
                // validates the font color; an invalid value ends up in the catch below
                Color.parseColor(branding.getFontColor());
                ColorDrawable colorDrawable = new ColorDrawable(col);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(colorDrawable);
                    getSupportActionBar().setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.blue_actionbar_tab_indicator_cx));
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                String tag = CxCloudActivity.class +"";
                Log.e(tag,"no valid colors "+e.getMessage());
                e.printStackTrace();
            }
        }else{
            setTheme(R.style.BlueActionBarTheme);
            getResources().getColor(R.color.status_bar_color);
            getResources().getColor(R.color.CC_Text_Heading_Color);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_blue_cx));
      getSupportActionBar().setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.blue_actionbar_tab_indicator_cx));
        }
        // Reads through the static instance, so this relies on activityinstance already being set;
        // a null result means no config has been saved, and the branding colors above stay in
        // effect.
        String CXCloudConfigJson = getInstance().getSharedPreferences("CX_CLOUD_USER_PREF", 0).getString("CX_CLOUD_CONFIG_JSON", null);
        if(CXCloudConfigJson != null ){

            CXBranding.getInstance().setAppTheme(this,R.style.BaseActionBarTheme);

            setActionBarBGandTitleColor(CXCloudConfigJson);
        }
    }

    /**
     * Takes the first search hit of the saved config JSON and converts its source into a
     * CXCloudConfigSource. When present, its nav bar color goes to the action bar and tabs and its
     * title text color to the title view. Any parse or color error is caught and printed, leaving
     * the earlier colors in place.
     */
    private void setActionBarBGandTitleColor(String CXCloudConfigJson) {
        if(CXCloudConfigJson != null){
            try {
                ArrayList<Hits> hitsObj = CommonUtilities.getInstance().getHitsObj(CXCloudConfigJson);
                if(hitsObj != null && hitsObj.size() > 0 ) {
                    if(hitsObj.get(0) != null) {
                        Hits hits = hitsObj.get(0);
                        if(hits.get_source() != null) {
                            // The source comes back as a generic object, so it is serialised to
                            // JSON and parsed again to obtain the typed config class.
                            CXCloudConfigSource cxCloudConfigSource =  new Gson().fromJson(new Gson().toJson(hits.get_source()), CXCloudConfigSource.class);
                            if(cxCloudConfigSource != null){
                                if(cxCloudConfigSource.getBranding() != null ){
                                    // The empty-string check keeps parseColor from throwing on a
                                    // blank value, so a blank color simply leaves the background
                                    // unchanged.
                                    if( (cxCloudConfigSource.getBranding().getNavBarColor() != null && !cxCloudConfigSource.getBranding().getNavBarColor().isEmpty())) {
                                        int col = Color.parseColor(cxCloudConfigSource.getBranding().getNavBarColor());
                                        ColorDrawable colorDrawable = new ColorDrawable(col);
                                        if (getSupportActionBar() != null) {
                                            getSupportActionBar().setBackgroundDrawable(colorDrawable);
                                            // Tab colors are recomputed after the background
                                            // changes so they follow the new bar; null colors are
                                            // passed, leaving the choice to CXBranding.
                                            CXBranding.getInstance().setTabColors(this, getSupportActionBar(),null,null);
                                        }
                                    }
                                    // The title color is applied independently of the background,
                                    // so a config with only a title color still recolors the
                                    // title.
                                    if(cxCloudConfigSource.getBranding().getNavTitle() != null && cxCloudConfigSource.getBranding().getNavTitle().getTextColor() != null
                                            && txtActionBarTitleView != null){
                                        txtActionBarTitleView.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getNavTitle().getTextColor()));
                                    }
                                }
                            }

                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the title text and applies the configured text color of the title bar.
     */
    @Override public void setTitle(CharSequence title){

        // A null title changes nothing: not the colors, the text or the options menu.
        if (title != null){
            SharedPreferences prefs = ChannelConnectActivity.getInstance().getSharedPreferences("CX_CLOUD_USER_PREF", 0);
            // CX cloud config json saved earlier
            String CXCloudConfigJson = prefs.getString("CX_CLOUD_CONFIG_JSON", null);
            // The saved cloud config takes priority; the branding title color is used only when no
            // config JSON exists and the branding value is non-empty.
            if(CXCloudConfigJson != null ){
                setActionBarBGandTitleColor(CXCloudConfigJson);
            }else if(branding != null && branding.getNavBarTitleColor() != null && !branding.getNavBarTitleColor().equals("")) {
                txtActionBarTitleView.setTextColor(Color.parseColor(branding.getNavBarTitleColor()));
            }
            if (txtActionBarTitleView != null)
                txtActionBarTitleView.setText(title);
            // Rebuilds the options menu so its items can reflect the new screen.
            invalidateOptionsMenu();
        }
    }


    /**
     * Handles back in order. An open left or right drawer is closed first. Otherwise the visible
     * fragment, found by its class-name tag, decides whether to go home, finish, pop the stack or
     * defer to the superclass.
     */
    @Override public void onBackPressed(){

        if(NavigationMenuHelper.getInstance().leftNavView != null && NavigationMenuHelper.getInstance().mDrawerLayout.isDrawerVisible(NavigationMenuHelper.getInstance().leftNavView)
                || (RightNavigationMenuHelper.getInstance().mRightDrawerLayout != null && RightNavigationMenuHelper.getInstance().mRightDrawerLayout.isDrawerVisible(RightNavigationMenuHelper.getInstance().rightNavView))){
            NavigationMenuHelper.getInstance().mDrawerLayout.closeDrawers();
            if (RightNavigationMenuHelper.getInstance().mRightDrawerLayout != null)
                RightNavigationMenuHelper.getInstance().mRightDrawerLayout.closeDrawers();
        }else{
            NavigationHandler instance = NavigationHandler.getInstance();
            // Top-level screens are the organization, home, custom home, login, cloud login and
            // service overview screens. On these, back either returns to home, when login was
            // opened from the no-login home, or closes the activity.
            if ((getSupportFragmentManager().findFragmentByTag(OrganizationFragment.class.getName()) != null && getSupportFragmentManager().findFragmentByTag(OrganizationFragment.class.getName()).isVisible()) || (getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()) != null && getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isVisible()) || (getSupportFragmentManager().findFragmentByTag(CustomHomeFragment.class.getName()) != null &&
                    getSupportFragmentManager().findFragmentByTag(CustomHomeFragment.class.getName()).isVisible()) || (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.LoginFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.LoginFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag(CXCloudLoginFragment.class.getName()) != null && getSupportFragmentManager().findFragmentByTag(CXCloudLoginFragment.class.getName()).isVisible()) || (getSupportFragmentManager().findFragmentByTag("com.selvimex.service.ServiceOverviewFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.service.ServiceOverviewFragment").isVisible())) {
                // Example: a user on the no-login home taps the login button, so
                // isTrimbleLoginbtnPressed is true. If the config allows features without login,
                // back from the login screen returns to home instead of finishing, and the flag is
                // cleared so the next back finishes.
                if (isTrimbleLoginbtnPressed && CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().isHasWithOutLoginFeatures()) {
                    Fragment homeFragment;
                    // Reuses an existing home fragment instance when one exists, otherwise asks
                    // the activity for a fresh one, keeping the custom or standard variant
                    // consistent with isCustomHome.
                    if(isCustomHome){
                        if(CustomHomeFragment.getInstance() != null){
                            homeFragment = CustomHomeFragment.getInstance();
                        }else {
                            homeFragment = ChannelConnectActivity.getInstance().getHomeFragment();
                        }
                    }
                    else {
                        if(HomeFragment.getInstance() != null){
                            homeFragment = HomeFragment.getInstance();
                        }else {
                            homeFragment = ChannelConnectActivity.getInstance().getHomeFragment();
                        }
                    }
                    ChannelConnectActivity.getInstance().moveToFragment(homeFragment);
                    // Commits and executes the pending transaction at once so the home fragment is
                    // shown before the flag is reset.
                    instance.commitAndExecutePendingTrans(getSupportFragmentManager(), getSupportFragmentManager().beginTransaction());
                    isTrimbleLoginbtnPressed = false;
                } else
                    finish();
            } else if ((getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.ProfileListFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.ProfileListFragment").isVisible()) ||
                    (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.HelpOptionsFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.HelpOptionsFragment").isVisible()) ||
                    (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.QuickViewFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.QuickViewFragment").isVisible()) ||
                    (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.CustomQuickViewFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.CustomQuickViewFragment").isVisible()) ||
                    (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.service.servicequote.ServiceQuoteInboxFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.service.servicequote.ServiceQuoteInboxFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.androidutils.offline.SBOfflineDownloadsFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.androidutils.offline.SBOfflineDownloadsFragment").isVisible())){
                // Secondary screens reached from the menu (profile list, help, quick views,
                // downloads, service quote inbox, offline downloads) go back to home rather than
                // popping the back stack.
                checkHomeFragmentInstance(instance);

            } else {
                // With entries on the back stack, module landing screens still jump to home, while
                // any other fragment pops normally through the superclass.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                    Log.e("CCA","count is > 0");

                    if ((getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment") != null &&
                            getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment").isVisible()) ||
                            (getSupportFragmentManager().findFragmentByTag("com.selvimex.knowledgecenter.fragment.KnowledgeCenterHomeFragment") != null &&
                                    getSupportFragmentManager().findFragmentByTag("com.selvimex.knowledgecenter.fragment.KnowledgeCenterHomeFragment").isVisible()) ||
                            (getSupportFragmentManager().findFragmentByTag("com.selvimex.schematics.fragments.SchematicsGetStartedFragment") != null &&
                            getSupportFragmentManager().findFragmentByTag("com.selvimex.schematics.fragments.SchematicsGetStartedFragment").isVisible()) ||
                            (getSupportFragmentManager().findFragmentByTag("com.selvimex.iot.fragment.SNM940ActivationFragment_1") != null)
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.iot.fragment.SNM940ActivationFragment_1").isVisible() ||
                            (getSupportFragmentManager().findFragmentByTag("com.selvimex.registration.fragment.RegistrationWorkQueueFragment") != null &&
                                    getSupportFragmentManager().findFragmentByTag("com.selvimex.registration.fragment.RegistrationWorkQueueFragment").isVisible()) ||
                            (getSupportFragmentManager().findFragmentByTag("com.selvimex.partscatalog.fragments.PartsCatalogHomeFragment") != null &&
                                    getSupportFragmentManager().findFragmentByTag("com.selvimex.partscatalog.fragments.PartsCatalogHomeFragment").isVisible()) ||
                            (getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderInboxFragment") != null &&
                                    getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderInboxFragment").isVisible()) ||
                            (getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderDashboardFragment") !=
                                    null && getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderDashboardFragment").isVisible()) ||
                            getSupportFragmentManager().findFragmentByTag("com.selvimex.service.serviceorder.ServiceOrderInboxFragment") != null && getSupportFragmentManager().findFragmentByTag("com.selvimex.service.serviceorder.ServiceOrderInboxFragment").isVisible()){
                        checkHomeFragmentInstance(instance);
                    }else{
                        super.onBackPressed();
                    }
                }else{
                    // With an empty back stack there is nothing to pop, so isFrmQV chooses between
                    // returning to the quick view or to home.
                    Log.e("CCA","count is 0 "+isFrmQV);
                    if(isFrmQV){
                        checkQuickViewFragmentInstance(instance);
                    }else{
                        checkHomeFragmentInstance(instance);
                    }
                }

            }
        }
    }

    /**
     * Clears the tabs and returns to standard navigation before the organization screen, so tabs
     * from a previous screen do not stay on the bar.
     */
    @Override
    public Fragment getOrganizationFragment() {
        getSupportActionBar().removeAllTabs();
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        return new OrganizationFragment();
    }

    /**
     * Chooses in this order: the organization screen when an update logout is pending; a custom
     * home for a logged-in non-technician whose access includes FEATURE_CC_BASE; a custom home
     * when isCustomHome is set; otherwise the standard home.
     */
    @Override
    public Fragment getHomeFragment(){
        Fragment homeFrag;
        getSupportActionBar().removeAllTabs();
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        if(isUpdateSelected){
            homeFrag = getOrganizationFragment();
            isUpdateSelected = false;
        }else {
            if (!isTechnicianLoggedIn() && CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance()) &&
                    AccessControlManager.getInstance().isFeatureIncluded((CxCloudActivity.getInstance()), "FEATURE_CC_BASE")) {
                homeFrag =  new CustomHomeFragment();
            }
            else if(isCustomHome)
                homeFrag =  new CustomHomeFragment();
            else
                homeFrag = new HomeFragment();
        }
        return homeFrag;
    }


    /**
     * Returns the organization screen once after an update logout. Otherwise it returns the cloud
     * login screen, first refreshing isDemoOrgSelected from the current cloud config; with no
     * config loaded, that flag is false.
     */
    @Override public Fragment getLoginFragment(){

        if(isUpdateSelected){
            Fragment organizationFragment = getOrganizationFragment();
            isUpdateSelected = false;
            return organizationFragment;
        }else{
            isDemoOrgSelected = CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().isDemo();
      return new CXCloudLoginFragment();
        }
    }

    @Override
    public Fragment getForgetPasswordFragment() {
        return new ForgotPasswordFragment();
    }

    /**
     * Builds a search request with the app code from appversion.properties and the credentials
     * from elasticsearch_details.properties, and sends it to getFullURL. It needs both a URL and
     * the elastic properties, and every exception is caught and printed. The listener decides
     * which dialog, if any, to show.
     */
    @Override
    public void getUpdatedAppDetails(){
        try{
        ElasticRespListener mRespListener = new ElasticRespListener(){
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int TaskProgress) {

            }

            // Reads hits.hits[0]._source into UpdateAppDetails; a missing key throws
            // JSONException, which is caught below, so no dialog appears.
            @Override
            public void OnTaskCompleted(String response) {
                if(response != null){
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONArray jArray = root.getJSONObject("hits").getJSONArray("hits");
                        if(jArray != null){
                            if(jArray.length() > 0){
                                JSONObject jObjectData = jArray.getJSONObject(0);
                                JSONObject source = jObjectData.getJSONObject("_source");
                                UpdateAppDetails updateApp = new Gson().fromJson(source.toString(),UpdateAppDetails.class);
                                if (updateApp != null){
                                    // A version below the minimum supported one gets the mandatory
                                    // dialog even if isUpdateAvailable would also hold; otherwise
                                    // an available update gets the optional dialog.
                                    if(isAppSupportMinVersion(updateApp)) {
                                        if (isUpdateAvailable(updateApp)) {
                                            showUpdateAppDialog(updateApp,false);
                                        }else{
                                            // With no update to install, a version code from
                                            // CommonUtilities lower than the server's, e.g. 12
                                            // against 14, shows the re-login dialog, and
                                            // saveAppVersionCode is then called.
                                            int currentAppVersionCode = CommonUtilities.getInstance().getAppVersionCode(CxCloudActivity.getInstance());
                                            if(currentAppVersionCode < updateApp.getVersionCode()){
                                                showUpdateReLoginDialog(CxCloudActivity.getInstance());
                                                CommonUtilities.getInstance().saveAppVersionCode(CxCloudActivity.getInstance());
                                            }
                                        }
                                    }else {
                                        showUpdateAppDialog(updateApp,true);
                                    }

                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        Properties appVersionProperties = CommonUtilities.getInstance().getServiceProperties(ChannelConnectActivity.getInstance(), "appversion.properties");
        Map<String, String> postDataParams = new HashMap<>();
        postDataParams.put("appCode",appVersionProperties.getProperty("APP_CODE"));
        Properties elasticProperties = CommonUtilities.getInstance().getServiceProperties(ChannelConnectActivity.getInstance(), "elasticsearch_details.properties");
        if(getFullURL() != null && elasticProperties != null) {
            String elasticUname = elasticProperties.getProperty("ELASTIC_API_USERNAME");
            String elasticPwd = elasticProperties.getProperty("ELASTIC_API_PASSWORD");
            // A reported version code of 0 only saves the code and skips the query, so that call
            // never shows an update dialog.
            if(CommonUtilities.getInstance().getAppVersionCode(this) == 0){
                CommonUtilities.getInstance().saveAppVersionCode(CxCloudActivity.this);
            }
            else{
                ElasticSearchHandler.getInstance().getData(ChannelConnectActivity.getInstance(), getFullURL(), "search", false, -1, elasticUname, elasticPwd, postDataParams, mRespListener);
            }
        }
    }catch (Exception e){
        e.printStackTrace();
        }
    }

    /**
     * A non-cancelable prompt whose only button logs out; it sets isUpdateSelected first so the
     * screen shown after logout is the organization screen.
     */
    public void showUpdateReLoginDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.update_re_login_msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isUpdateSelected = true;
                NavigationMenuHelper.getInstance().doLogOut();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the update layout from the server details, using localized strings with resource
     * defaults. It wires three buttons: Exit finishes the activity, Remind Later dismisses the
     * dialog, and Update Now logs out and opens the store or the configured URL.
     */
    @Override
    public void showUpdateAppDialog(final UpdateAppDetails updateAppDetails, boolean isMandatory){
        Button remindMeButton;
        Button updateNowButton;
        Button btnExitButton;
        TextView txtVersionNo;
        TextView txtFeatures;
        TextView txtTitle;
        TextView txtDescName;
        TextView txtMandatoryHint;
        ImageView imgAppIcon;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Back can close the optional dialog, but taps outside cannot; the mandatory case turns
        // off cancelling entirely below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.update_app_layout);
        remindMeButton = (Button) dialog.findViewById(R.id.btnRemindLater);
        updateNowButton = (Button) dialog.findViewById(R.id.btnUpdateNow);
        btnExitButton = (Button)dialog.findViewById(R.id.btnexit);
        txtVersionNo = (TextView) dialog.findViewById(R.id.txtVersionNoVal);
        txtFeatures = (TextView) dialog.findViewById(R.id.txtFeaturesAdded);
        txtTitle = (TextView) dialog.findViewById(R.id.txtTitleName);
        txtDescName = (TextView) dialog.findViewById(R.id.txtNewFeatureTitle);
        txtMandatoryHint = (TextView) dialog.findViewById(R.id.txtMandatoryHint);
        imgAppIcon = (ImageView) dialog.findViewById(R.id.app_icon);


        if (updateAppDetails != null) {
            // An exception partway through leaves the later fields with their layout defaults, but
            // the button listeners below are still attached.
            try {
                txtVersionNo.setText(updateAppDetails.getVersionName());
                txtTitle.setText(LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getTitle(), getResources().getString(R.string.NEW_UPDATE_AVAIL)));
                remindMeButton.setText(LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getRemindMeButton(), getResources().getString(R.string.REMIND_LATER)));
                updateNowButton.setText(LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getUpdateNowButton(), getResources().getString(R.string.UPDATE_NOW)));
                txtDescName.setText(LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getDescName(), getResources().getString(R.string.WHATS_NEW)));
                int size = updateAppDetails.getNewFeatures() != null ? updateAppDetails.getNewFeatures().size() : 0;
                StringBuilder features = new StringBuilder();
                // Each non-null feature becomes one line prefixed ". "; e.g. features "Faster
                // sync" and "Dark mode" yield ". Faster sync\n. Dark mode\n", and null entries are
                // skipped.
                for(int i =0;i<size;i++){
                    if (updateAppDetails.getNewFeatures().get(i).getFeature() != null)
                        features.append(". " + updateAppDetails.getNewFeatures().get(i).getFeature() + "\n");
                }
                txtFeatures.setText(features.toString());
                imgAppIcon.setImageDrawable(getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.loadIcon(getPackageManager()));
                // A mandatory update shows the hint and an Exit button instead of Remind Later,
                // leaving only updating or leaving the app.
                if (isMandatory) {
                    dialog.setCancelable(false);
                    if(updateAppDetails.getMinSupportedVersion() != null ){
                        txtMandatoryHint.setText(LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getMinSupportedVersion().getMandatoryHint(), getResources().getString(R.string.MANDATORY_HINT)));
                    }
                    txtMandatoryHint.setVisibility(View.VISIBLE);
                    remindMeButton.setVisibility(View.GONE);
                    btnExitButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        btnExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CxCloudActivity.getInstance().finish();
            }
        });
        remindMeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                 dialog.dismiss();
            }
        });
        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logout happens before the store opens, and the flag makes the next home or login
                // request return the organization screen.
                isUpdateSelected = true;
                NavigationMenuHelper.getInstance().doLogOut();
                if (updateAppDetails.isStoreBuild()) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // The market scheme opens the store app; if no activity handles it, the
                        // web page for the same package is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        // Builds from outside the store open the storeUrl from the server details;
                        // failures are only printed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateAppDetails.getStoreUrl())));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
        // A transparent window background lets the layout's own background define the dialog's
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
