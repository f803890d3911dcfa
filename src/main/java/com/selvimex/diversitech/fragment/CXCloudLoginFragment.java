/*
 * Builds a login screen on top of LoginFragment that adds tenant branding, a demo sign-in link,
 * contact shortcuts, a path to the organization screen and a technician sign-up flow. onCreateView
 * reads a stored configuration JSON to pick the logo and colors, and uses feature flags to decide
 * which links show. doLogin routes the credentials by the selected instance's login type, and both
 * the plain path and the SSO path end in handleLoginSuccess. The sign-up link fetches a form
 * definition from the server, and openTechOnBoard pairs it with bundled meta and domain assets,
 * expanding repeatable sections through updateMetaObjectForDomain, getRepeatableCountFromDomain
 * and updateMapModelKey before starting the editor. The isDemoUser flag is shared by the demo
 * link, doLogin and handleLoginSuccess, and the sgInd and secIndex fields carry counters across
 * the expansion loops.
 */
package com.selvimex.diversitech.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.common.AppDataHolder;
import com.selvimex.channelconnect.fragment.LoginFragment;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.diversitech.CxCloudActivity;
import com.selvimex.diversitech.R;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.domain.cxcloudconfig.Hits;
import com.selvimex.domain.entityform.EntityForm;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.kcma.KCMAAuthenAsyncPost;
import com.selvimex.kcma.KCMAAuthenListener;
import com.selvimex.kcma.KcmaAutheticationDomain;
import com.selvimex.kcma.MobileToCCLoginAysncTaskPost;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.serviceorder.activity.TechOnBoardEditActivity;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import models.UserSessionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXCloudLoginFragment extends LoginFragment {

    /**
     * Tenant configuration taken from the first hit of the stored config JSON. It stays null when
     * that JSON is missing or fails before conversion, which turns off the branding pass and the
     * back link.
     */
    CXCloudConfigSource cxCloudConfigSource;
    /**
     * Icon font loaded from the app assets; the email and contact icon views render their glyphs
     * with it.
     */
    Typeface typeFace;
    TextView txt_iconemail, txt_iconcontact, txt_emailLink, txt_contactlink, txt_organization_hyperlink, tv_try_demo_org_link;

    LinearLayout cclayout;
    TextView tv_tech_signup_link;
    /**
     * Set by the demo link. doLogin keeps it only while the username is the demo account name, and
     * handleLoginSuccess saves it to preferences and then resets it.
     */
    boolean isDemoUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView supplies the layout root, and every lookup below searches inside that
        // root.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");

        tv_try_demo_org_link = view.findViewById(R.id.tv_try_demo_org_link);
        tv_tech_signup_link = view.findViewById(R.id.tv_tech_signup_link);
        cclayout = (LinearLayout) view.findViewById(R.id.cclayout);
        txt_organization_hyperlink = (TextView)view.findViewById(R.id.txt_organization_hyperlink);

        // The demo link shows when the activity reports that a demo organization was chosen. The
        // organization-screen feature check further down runs later and can still hide it.
        if(CxCloudActivity.getInstance().isDemoOrgSelected) {
            tv_try_demo_org_link.setVisibility(View.VISIBLE);
        } else {
            tv_try_demo_org_link.setVisibility(View.GONE);
        }

        tv_try_demo_org_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before proceedWithLogin so that doLogin and handleLoginSuccess
                // can recognize the demo sign-in that follows.
                isDemoUser = true;
                proceedWithLogin("demotechnician", "<DEMO_PASSWORD>");
            }
        });

        txt_iconemail = view.findViewById(R.id.icon_email);
        txt_iconemail.setTypeface(typeFace);

        txt_iconcontact = view.findViewById(R.id.txt_iconcontact);
        txt_iconcontact.setTypeface(typeFace);

        txt_emailLink = view.findViewById(R.id.txt_linkemail);
        txt_contactlink = view.findViewById(R.id.txt_linkcontact);

        // Both contact links are underlined and given the auto-link text style so they read as
        // tappable text.
        txt_emailLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_emailLink.setTextAppearance(getActivity(), R.style.view_auto_link_text_value_style);
        txt_contactlink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_contactlink.setTextAppearance(getActivity(), R.style.view_auto_link_text_value_style);

        txt_emailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a "mailto:" URI limits the handlers to email apps; the
                // recipient, subject and body all come from string resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getResources().getString(R.string.email_value)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.contactUs_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.contactUs_email_msg));

                Intent.createChooser(emailIntent, getActivity().getResources().getString(R.string.contactUs_send_mail_title));

                emailIntent.setData(Uri.parse("mailto:"));

                try {
                    // The intent is started for a result with request code 1. When no app can
                    // handle it, the ActivityNotFoundException is caught and a short toast is
                    // shown instead.
                    startActivityForResult(emailIntent, 1);
                }catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "No e-mail apps to perform this Action", Toast.LENGTH_SHORT).show();
                }

            }
        });

        txt_contactlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number from resources filled in; the
                // user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getActivity().getResources().getString(R.string.phone_value), null));
                getActivity().startActivity(intent);
            }
        });

        // Without the organization-screen feature, both the organization link and the demo link
        // are hidden, overriding the demo-organization check above.
        if(!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_ORGANIZATION_SCREEN")) {
            txt_organization_hyperlink.setVisibility(View.GONE);
            tv_try_demo_org_link.setVisibility(View.GONE);

        }

        //Tech onboard feature
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_TECH_SIGNUP")) {
            // The link is only ever made visible here. Without the feature, its visibility is
            // whatever the layout declares.
            tv_tech_signup_link.setVisibility(View.VISIBLE);
        }

        tv_tech_signup_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the device is online and the feature is present;
                // see getTechOnboardEntityForm.
                getTechOnboardEntityForm();
            }
        });

        txt_organization_hyperlink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_organization_hyperlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces content_frame with the activity's organization fragment, then runs the
                // pending transactions so the switch happens at once.
                NavigationHandler.getInstance().navigateToFragment(R.id.content_frame, CxCloudActivity.getInstance().getSupportFragmentManager(),
                        CxCloudActivity.getInstance().getSupportFragmentManager().beginTransaction(), CxCloudActivity.getInstance().getOrganizationFragment());
                NavigationHandler.getInstance().commitAndExecutePendingTrans(CxCloudActivity.getInstance().getSupportFragmentManager(), CxCloudActivity.getInstance().getSupportFragmentManager().beginTransaction());
            }
        });

        CommonUtilities utilities = CommonUtilities.getInstance();

        // The config JSON is read from the private CX_CLOUD_USER_PREF preferences. It is null when
        // nothing has been saved, and then no logo or tenant branding is applied from it.
        String cxCloudResponseJson = ChannelConnectActivity.getInstance().getSharedPreferences("CX_CLOUD_USER_PREF", Context.MODE_PRIVATE).getString("CX_CLOUD_CONFIG_JSON", null);

        if(cxCloudResponseJson != null) {
            try {
                ArrayList<Hits> tempCxCloudHits = utilities.getHitsObj(cxCloudResponseJson);
                if (tempCxCloudHits != null) {
                    if(tempCxCloudHits.size() > 0) {
                        if(tempCxCloudHits.get(0) != null) {
                            Hits tempHit = tempCxCloudHits.get(0);
                            if (tempHit.get_source() != null) {
                                // The source object is serialized and parsed back, which converts
                                // it into the typed CXCloudConfigSource.
                                cxCloudConfigSource = new Gson().fromJson( new Gson().toJson(tempHit.get_source()), CXCloudConfigSource.class);
                                // A branding image URL wins: Glide shows a placeholder while
                                // loading and the bundled default logo if loading fails. Otherwise
                                // one of three tenant codes picks a bundled logo, and any other
                                // code leaves the logo unchanged. A null tenant code throws into
                                // the catch below, with cxCloudConfigSource already assigned.
                                if(CXBranding.getInstance().getBrandingObj().getLogin() != null && CXBranding.getInstance().getBrandingObj().getLogin().getAppImage() != null && CXBranding.getInstance().getBrandingObj().getLogin().getAppImage().getUrl() != null) {
                                    Glide.with(getActivity()).load(CXBranding.getInstance().getBrandingObj().getLogin().getAppImage().getUrl()).placeholder(R.drawable.progressbar_drawable_small).error(R.drawable.logoinlogin).into(loginLogo);
                                } else {
                                    if (cxCloudConfigSource.getTenantCode().equalsIgnoreCase("alimak")) {
                                        loginLogo.setImageDrawable(getResources().getDrawable(R.drawable.alimak_logo));
                                    } else if (cxCloudConfigSource.getTenantCode().equalsIgnoreCase("bluestar")) {
                                        loginLogo.setImageDrawable(getResources().getDrawable(R.drawable.bluestar_logo));
                                    } else if (cxCloudConfigSource.getTenantCode().equalsIgnoreCase("kcma")) {
                                        loginLogo.setImageDrawable(getResources().getDrawable(R.drawable.kcma_logo));
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any parse or lookup failure is only printed. The screen still opens, with
                // whatever cxCloudConfigSource held when the exception was thrown.
                e.printStackTrace();
            }
        }

        // applyCXBranding dereferences the branding object without checking it, so this guard is
        // its precondition.
        if(cxCloudConfigSource != null && cxCloudConfigSource.getBranding() != null) {
            applyCXBranding(view);
        }

        // The back link needs both the feature flag and a configuration that offers features
        // without login; every other case hides it.
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
            if(cxCloudConfigSource != null && cxCloudConfigSource.isHasWithOutLoginFeatures()) {
                txt_back.setVisibility(View.VISIBLE);
            } else {
                txt_back.setVisibility(View.GONE);
            }
        } else {
            txt_back.setVisibility(View.GONE);
        }

        // The access-code link follows the global CXBranding login settings, not the per-tenant
        // config parsed above.
        if(CXBranding.getInstance().getBrandingObj() != null && CXBranding.getInstance().getBrandingObj().getLogin() != null && CXBranding.getInstance().getBrandingObj().getLogin().isHasLoginWithAccessCode()) {
            accesscodelink.setVisibility(View.VISIBLE);
        } else {
            accesscodelink.setVisibility(View.GONE);
        }
        //Download the non-login app cache for cxCloud
        AppDataHolder.downloadNonLoginAppCache(CxCloudActivity.getInstance(), null);
        return view;
    }

    /**
     * Recolors the login widgets from the tenant branding's login section. Each color is applied
     * only when its own entry is present, so a partial branding object changes just those views.
     * Values go through Color.parseColor, which accepts forms such as "#RRGGBB" or "#AARRGGBB" and
     * throws IllegalArgumentException for other text.
     */
    private void applyCXBranding(View view) {
        TextView tv_ccpartone = (TextView) view.findViewById(R.id.tv_ccpartone);
        TextView tv_ccparttwo = (TextView) view.findViewById(R.id.tv_ccparttwo);
        Button btn_login = (Button) view.findViewById(R.id.btn_login);
        RelativeLayout layout_login_background = (RelativeLayout) view.findViewById(R.id.layout_login_background);
        RelativeLayout cc_main_part = (RelativeLayout) view.findViewById(R.id.cc_main_part);

        // The button color comes from the global CXBranding helper and is set even when the tenant
        // branding has no login section.
        CXBranding.getInstance().setLoginButtonColor(CxCloudActivity.getInstance(), btn_login);
        if (cxCloudConfigSource.getBranding().getLogin() != null) {
            if (cxCloudConfigSource.getBranding().getLogin().getAppTitle1() != null && cxCloudConfigSource.getBranding().getLogin().getAppTitle1().getTextColor() != null) {
                tv_ccpartone.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getAppTitle1().getTextColor()));
            }

            if (cxCloudConfigSource.getBranding().getLogin().getAppTitle2() != null && cxCloudConfigSource.getBranding().getLogin().getAppTitle2().getTextColor() != null) {
                tv_ccparttwo.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getAppTitle2().getTextColor()));
            }

            // bgColor paints the whole login background, while fgColor paints the main panel drawn
            // on top of it.
            if (cxCloudConfigSource.getBranding().getLogin().getBgColor() != null) {
                layout_login_background.setBackgroundColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getBgColor()));
            }

            if (cxCloudConfigSource.getBranding().getLogin().getFgColor() != null) {
                cc_main_part.setBackgroundColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getFgColor()));
            }
            // The user and password icons are colored independently, and either one may be absent.
            if (cxCloudConfigSource.getBranding().getLogin().getIcons() != null) {
                if (cxCloudConfigSource.getBranding().getLogin().getIcons().getUserIcon() != null) {
                    if (cxCloudConfigSource.getBranding().getLogin().getIcons().getUserIcon().getIconColor() != null) {
                        userImage.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getIcons().getUserIcon().getIconColor()));
                    }
                }
                if (cxCloudConfigSource.getBranding().getLogin().getIcons().getPasswordIcon() != null) {
                    if (cxCloudConfigSource.getBranding().getLogin().getIcons().getPasswordIcon().getIconColor() != null) {
                        pwdImage.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getIcons().getPasswordIcon().getIconColor()));
                    }
                }
            }

            if (cxCloudConfigSource.getBranding().getLogin().getForgotText() != null) {
                if (cxCloudConfigSource.getBranding().getLogin().getForgotText().getTextColor() != null) {
                    forgotpasswordlink.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getForgotText().getTextColor()));
                }
            }
            if (cxCloudConfigSource.getBranding().getLogin().getLoginAccessText() != null) {
                if (cxCloudConfigSource.getBranding().getLogin().getLoginAccessText().getTextColor() != null) {
                    accesscodelink.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getLoginAccessText().getTextColor()));
                }
            }
            if (cxCloudConfigSource.getBranding().getLogin().getCopyRightText() != null) {
                if (cxCloudConfigSource.getBranding().getLogin().getCopyRightText().getTextColor() != null) {
                    txtMize.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getCopyRightText().getTextColor()));
                    txt_mize_hyperlink.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getCopyRightText().getTextColor()));
                    txt_organization_hyperlink.setTextColor(Color.parseColor(cxCloudConfigSource.getBranding().getLogin().getCopyRightText().getTextColor()));

                }

            }
        }
    }


    /**
     * Runs after a successful sign-in from either login path. The response must be a JSON array
     * whose first object maps to UserSessionInfo. Before retrieveAppProperties continues with the
     * session, the demo flag, app version code and device UUID are stored, the action bar is
     * hidden, the drawer is unlocked and the form is cleared. A failure is logged and stops the
     * flow before retrieveAppProperties; the steps that ran earlier stay in effect.
     */
    @Override
    public void handleLoginSuccess(final String response) {
        try {
            // The preference records whether this login is a demo login, and the flag is then
            // cleared for later logins.
            CommonUtilities.getInstance().savePreference(CxCloudActivity.getInstance(), "IS_DEMO_USER", isDemoUser);
            isDemoUser = false;
            CommonUtilities.getInstance().saveAppVersionCode(CxCloudActivity.getInstance());
            ChannelConnectActivity.getInstance().getSupportActionBar().hide();
            ChannelConnectActivity.getInstance().setDrawerLockMode(NavigationMenuHelper.getInstance().mDrawerLayout, DrawerLayout.LOCK_MODE_UNLOCKED, NavigationMenuHelper.getInstance().leftNavView);
            clearLoginFields();
            txtErrorMessage.setVisibility(View.GONE);
            txtendErrorMessage.setVisibility(View.GONE);
            JSONArray jsonArray = new JSONArray(response);
            // getJSONObject(0) throws on an empty array, and that exception lands in the catch
            // below.
            JSONObject object = jsonArray.getJSONObject(0);
            userSessionInfo = new Gson().fromJson(object.toString(), UserSessionInfo.class);
            if(userSessionInfo != null && userSessionInfo.getUserProfile() != null) {
                StringBuilder username = new StringBuilder();
                // The display name joins the first and last names with a space and is then
                // trimmed. A first name "Ann" with no last name gives "Ann", and with both names
                // null the saved name is empty.
                username.append(userSessionInfo.getUserProfile().getFirstName() != null ? (userSessionInfo.getUserProfile().getFirstName() + " ") : "").append(userSessionInfo.getUserProfile().getLastName() != null ? userSessionInfo.getUserProfile().getLastName() : "");
                CommonUtilities.getInstance().saveIntenalNameForApp(ChannelConnectActivity.getInstance(), username.toString().trim());
            }
            CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "DEVICE_UUID", ChannelConnectActivity.deviceUUID);
            // This still runs when the profile was missing; only the name step is skipped in that
            // case.
            retrieveAppProperties(userSessionInfo);
        }catch (Exception ex) {
            Log.e(""+String.valueOf(LoginFragment.class), "Excception:"+ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the login route from the selected instance's login type, compared ignoring case.
     * "SSO" authenticates with the SSO task and then exchanges the token in
     * handleKCMAAuthentication, while "normal" or no type at all uses the parent login.
     */
    @Override
    public void doLogin(String userName, String password) {
        // The demo flag survives only if it was already set and the username is exactly the demo
        // account name. Clicking the demo link and then signing in as "jdoe" clears it.
        isDemoUser = isDemoUser && "demotechnician".equals(userName);
        //check for login type by CXCloudInstace and proceed accordingly
        if(CXCloudSelectedInstance.getInstance().getSelectedInstanceLoginType() != null) {
            if(CXCloudSelectedInstance.getInstance().getSelectedInstanceLoginType().equalsIgnoreCase("SSO")) {
                // Runs on the MizeAsyncTask thread pool; the listener's start and progress
                // callbacks are left empty.
                new KCMAAuthenAsyncPost(userName, password, new KCMAAuthenListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskInProgress(int i) {

                    }

                    @Override
                    public void OnTaskCompleted(String result) {
                        if(result != null) {
                            KcmaAutheticationDomain kcmaAutheticationDomain = new Gson().fromJson(result, KcmaAutheticationDomain.class);
                            // Continues only when the parsed reply has status SUCCESS, ignoring
                            // case, and carries both a user ID and a token. The user ID becomes
                            // the username for the token exchange.
                            if(kcmaAutheticationDomain != null && kcmaAutheticationDomain.getSTATUS() != null && kcmaAutheticationDomain.getSTATUS().equalsIgnoreCase("SUCCESS") && kcmaAutheticationDomain.getUserID() != null && kcmaAutheticationDomain.getToken() != null) {
                                handleKCMAAuthentication(kcmaAutheticationDomain.getSTATUS(), kcmaAutheticationDomain.getUserID(), kcmaAutheticationDomain.getToken());
                            } else {
                                Toast.makeText(CxCloudActivity.getInstance(), "KCMA Loging Failed", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // A null result is reported through an info dialog with the generic
                            // error string, while an unsuccessful reply only gets a short toast.
                            CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), "", "Info", CxCloudActivity.getInstance().getResources().getString(R.string.ST_ERROR), "ok");
                        }
                    }
                }).executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[]{});
            }else if(CXCloudSelectedInstance.getInstance().getSelectedInstanceLoginType().equalsIgnoreCase("normal")) {
                super.doLogin(userName, password);
            }else if(CXCloudSelectedInstance.getInstance().getSelectedInstanceLoginType().equalsIgnoreCase("oauth")) {
                // oauth login is not handled here
            }
        }else {
            //No selected instance login type, fall back to the default login
            super.doLogin(userName, password);
        }

    }

    /**
     * Exchanges the SSO user ID and access token for an application session. On SUCCESS, the
     * response items are serialized back to JSON and handed to handleLoginSuccess, which reads
     * them as an array. Otherwise the meta block goes to handleLoginFailure as JSON.
     */
    public void handleKCMAAuthentication(String status, String userName, String accessToken) {
        new MobileToCCLoginAysncTaskPost(userName, accessToken, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int maxTime) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                if(result != null) {
                    Gson gson = new Gson();
                    String items = gson.toJson(result.getItems());
                    // Any status other than SUCCESS, compared ignoring case, is treated as a
                    // failed login.
                    if(result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        handleLoginSuccess(items);
                    }else{
                        String meta = gson.toJson(result.getMeta());
                        handleLoginFailure(meta);
                    }
                }else {
                    CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), "", "Info", CxCloudActivity.getInstance().getResources().getString(R.string.ST_ERROR), "ok");
                }
            }
        }).executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[]{});

    }

    /**
     * Builds and launches the technician on-boarding editor. When hits.total in the bundled
     * tech_onboard_meta.json is positive, the first hit's _source is read: its meta-json becomes
     * the MZMetaSummary, and each of five optional definition blocks is cached offline under the
     * TECH_ONBOARD storage name plus a fixed suffix. The domain template then drives section
     * expansion, and the results go both to MZDataController and to the intent extras. isNew picks
     * new mode over view mode. Any JSON or expansion failure is printed, and no editor opens.
     */
    private void openTechOnBoard(String defn, boolean isNew) {
        String techOnboardMetaJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CxCloudActivity.getInstance(), "tech_onboard_meta.json");
        Log.v("From JSON-SERVER", techOnboardMetaJson);
        MZMetaSummary mzMetaObj = null;
        try {
            JSONObject hitsJsonObj = new JSONObject(techOnboardMetaJson);
            hitsJsonObj = hitsJsonObj.getJSONObject("hits");
            // optInt yields -1 when total is missing, so a missing or zero total skips all parsing
            // and leaves mzMetaObj null.
            if(hitsJsonObj.optInt("total", -1 ) > 0) {

                JSONArray hitsJsonArray = hitsJsonObj.getJSONArray("hits");
                JSONObject jObj = hitsJsonArray.getJSONObject(0);

                JSONObject _source = jObj.getJSONObject("_source");

                if (_source.has("meta-json")) {
                    Gson gson = new Gson();
                    mzMetaObj = gson.fromJson(_source.getJSONObject("meta-json").toString(), MZMetaSummary.class);

                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    // The raw meta is kept under the storage name with "_META_JSON" appended; the
                    // other blocks use their own suffixes under the same name.
                    offlineDataHelper.saveOrUpdateEntityToDB(CxCloudActivity.getInstance(), Utils.getInstance().getMetaStorageName(CxCloudActivity.getInstance(), "TECH_ONBOARD") + "_META_JSON", _source.getJSONObject("meta-json").toString());
                }

                if (_source.has("catalog-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(CxCloudActivity.getInstance(), Utils.getInstance().getMetaStorageName(CxCloudActivity.getInstance(), "TECH_ONBOARD") + "_CATALOG_DEFN", _source.getJSONObject("catalog-defn").toString());
                }

                if (_source.has("lookup-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(CxCloudActivity.getInstance(), Utils.getInstance().getMetaStorageName(CxCloudActivity.getInstance(), "TECH_ONBOARD") + "_LOOKUP_DEFN", _source.getJSONObject("lookup-defn").toString());
                }

                if (_source.has("multilookup-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(CxCloudActivity.getInstance(), Utils.getInstance().getMetaStorageName(CxCloudActivity.getInstance(), "TECH_ONBOARD") + "_MULTI_LOOKUP_DEFN", _source.getJSONObject("multilookup-defn").toString());
                }

                if (_source.has("validations")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    // Validations are stored as a JSON array, unlike the other blocks, which are
                    // objects; getJSONArray throws if the value is not an array.
                    offlineDataHelper.saveOrUpdateEntityToDB(CxCloudActivity.getInstance(), Utils.getInstance().getMetaStorageName(CxCloudActivity.getInstance(), "TECH_ONBOARD") + "_CLIENT_VALIDATIONS", _source.getJSONArray("validations").toString());
                }
            }

            String domObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CxCloudActivity.getInstance(), "tech_onboard_domain.json");
            // This expands mzMetaObj in place. When no "meta-json" was found it stays null, and
            // expansion throws into the catch, so the editor is not opened.
            updateMetaObjectForDomain(mzMetaObj, domObj);

            //need to set data into local manager
            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(mzMetaObj.getSectionGroups()));
            // The controller receives the same section groups and domain JSON that the intent
            // carries, plus the form definition, which only the controller gets.
            MZDataController.getInstance().setDomObjJSonString(domObj);
            MZDataController.getInstance().setEntityFormJSonString(defn);

            Intent techOnboardActIntent = new Intent(CxCloudActivity.getInstance(), TechOnBoardEditActivity.class);
            techOnboardActIntent.putExtra("DOMAIN_OBJECT", domObj);
            techOnboardActIntent.putExtra("META_JSON", new Gson().toJson(mzMetaObj));
            techOnboardActIntent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets(CxCloudActivity.getInstance(), "new_shipment_branding.json"));
            // TEMPLATE_JSON_OBJ is read from the same domain asset as DOMAIN_OBJECT, so the two
            // extras start out identical; branding comes from a separate bundled asset.
            techOnboardActIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(CxCloudActivity.getInstance(), "tech_onboard_domain.json"));
            techOnboardActIntent.putExtra("IS_NEW", isNew);
            techOnboardActIntent.putExtra("sb_name", "TECH_ONBOARD");
            techOnboardActIntent.putExtra("STATUS_CODE", "Draft");

            // IS_NEW carries the same choice as a boolean, and MODE carries it as one of the
            // MZBaseDyActivity mode constants.
            if (isNew)
                techOnboardActIntent.putExtra("MODE", MZBaseDyActivity.NEW_MODE_CONSTATNT);
            else {
                techOnboardActIntent.putExtra("MODE", MZBaseDyActivity.VIEW_MODE_CONSTATNT);
            }
            startActivity(techOnboardActIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Public entry point that expands the repeatable sections of metaObj in place against dataObj.
     * Any failure, including a null meta, is only printed, so callers get no signal and may
     * receive a partly expanded object.
     */
    public void updateMetaForGivenEntity(String dataObj, MZMetaSummary metaObj) {
        try {

            //apply extension to the sections
            updateMetaObjectForDomain(metaObj, dataObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Expands the repeatable sections of metaObj in place. sgInd and secIndex count the 1-based
     * position of every group and section, but only repeatable sections record them. A section
     * whose "repeatable" attribute is "Y" and that has a "mapModalKey" is replaced by one copy per
     * domain entry under that key. Throws UIException when the meta or its section group list is
     * null, which makes openTechOnBoard stop.
     */
    private void updateMetaObjectForDomain(MZMetaSummary metaObj, String domObjJSONString) throws Exception {

        if (metaObj == null)
            throw new UIException("meta-json cannot be null");

        if (metaObj.getSectionGroups() == null)
            throw new UIException("SectionGroups cannot be null");

        sgInd = 0;
        HashMap<String, String> attributesMap = null;
        int repeatableCountFromDomain = 0;
        for (MZMetaSectionGroup mzMetaSectionGroup : metaObj.getSectionGroups()) {

            sgInd = sgInd + 1;

            // secIndex is reset only when the group has sections. A group whose section list is
            // null is skipped.
            if (mzMetaSectionGroup.getSections() == null)
                continue;
            secIndex = 0;

            for (MZMetaSection sectionObj : mzMetaSectionGroup.getSections()) {
                secIndex = secIndex + 1;

                // Sections without attributes still advance secIndex but are otherwise left
                // untouched.
                if (sectionObj.getAttrs() == null || sectionObj.getAttrs() != null && sectionObj.getAttrs().size() <= 0)
                    continue;

                attributesMap = MZDomainUtils.getAttrMap(sectionObj.getAttrs());

                if (attributesMap.containsKey("repeatable")) {
                    if (attributesMap.get("repeatable") != null) {
                        if (attributesMap.get("repeatable").equalsIgnoreCase("Y")) {

                            // A repeatable section without mapModalKey is kept as is, with no
                            // group name or indices set.
                            if (!attributesMap.containsKey("mapModalKey"))
                                continue;
                            if (attributesMap != null && attributesMap.containsKey("mapModalKey")) {

                                // With a mapModalKey of "parts" and a domain of
                                // {"parts":[{},{},{}]}, the count is 3.
                                repeatableCountFromDomain = getRepeatableCountFromDomain(attributesMap.get("mapModalKey"), domObjJSONString);

                                // With no entries, the template stays in place, labeled with its
                                // group's display name and its positions.
                                if (repeatableCountFromDomain == 0) {
                                    sectionObj.setSectionGroupName(MZDomainUtils.getDispValue(mzMetaSectionGroup.getLabel().getIntl(), 1));
                                    sectionObj.setSgIndex(sgInd);
                                    sectionObj.setSectionIndex(secIndex);
                                    continue;
                                }

                                // One copy is made for each domain entry, with "[index]"
                                // substituted.
                                ArrayList<MZMetaSection> sectionLIst = new ArrayList<MZMetaSection>(repeatableCountFromDomain);
                                MZMetaSection updatedMapModelKeySection;

                                // Example with count 3 and the template at position 2 of 4: copies
                                // j=0 to 2 record curInd j and repeatLength 3, share sgInd and
                                // secIndex, and the group list grows from 4 to 6 sections.
                                for (int j = 0; j < repeatableCountFromDomain; j++) {

                                    updatedMapModelKeySection = updateMapModelKey(sectionObj, j, domObjJSONString);
                                    updatedMapModelKeySection.setSectionGroupName(MZDomainUtils.getDispValue(mzMetaSectionGroup.getLabel().getIntl(), 1));
                                    updatedMapModelKeySection.setCurInd(j);
                                    updatedMapModelKeySection.setRepeatLength(repeatableCountFromDomain);
                                    updatedMapModelKeySection.setSgIndex(sgInd);
                                    updatedMapModelKeySection.setSectionIndex(secIndex);
                                    sectionLIst.add(updatedMapModelKeySection);
                                }

                                // The copies take the template's place in a new list; the
                                // enclosing for-each keeps walking the old one.
                                ArrayList<MZMetaSection> groupSections = new ArrayList<MZMetaSection>(mzMetaSectionGroup.getSections());
                                // Because the for-each still walks the old list, later sections
                                // are counted by their original positions: in the example above,
                                // the section after the expanded one gets secIndex 3, not 5.
                                int templateAt = groupSections.indexOf(sectionObj);
                                groupSections.remove(templateAt);
                                groupSections.addAll(templateAt, sectionLIst);
                                mzMetaSectionGroup.setSections(groupSections);

                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * Returns how many entries the domain holds for a mapModalKey, trying key forms in this order:
     * a literal top-level key, a key containing "[index]", an indexed path such as
     * "txns[1].parts", and a dotted path such as "incident.txns". A null key returns 0, and a
     * JSONException ends the search with 0 unless a count was already taken.
     */
    private int getRepeatableCountFromDomain(String keyForMapModels, String domObjJSONString) {
        int repeatableCount = 0;

        try {

            JSONObject domainObj = new JSONObject(domObjJSONString);
            if (keyForMapModels != null) {
                if (domainObj.has(keyForMapModels)) {
                    try {
                        // A literal key whose value is not an array makes getJSONArray throw, and
                        // the inner catch leaves the count at 0.
                        JSONArray mapModels = domainObj.getJSONArray(keyForMapModels);
                        if (mapModels != null)
                            repeatableCount = mapModels.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    // An "[index]" key is not a real domain member: each copy binds "[index]" to one
                    // element of the prefix array, so the count is that array's length (0 when no
                    // element has an entry). For "txns[index].parts", where txns holds two objects
                    // with 3 and 1 parts, the result is 2.
                    if (keyForMapModels.contains("[index]")) {
                        // The prefix before "[index]" must name a top-level array. If it is
                        // missing, getJSONArray throws to the outer catch and the result is 0.
                        String primKey = keyForMapModels.substring(0, keyForMapModels.indexOf("[index]"));
                        Log.e("primKey", primKey);

                        JSONArray mapModelForIndex = domainObj.getJSONArray(primKey);
                        int length = mapModelForIndex.length();
                        JSONObject mapModelObj;
                        int repeatableCount2 = 0;

                        for (int i = 0; i < length; i++) {
                            mapModelObj = mapModelForIndex.getJSONObject(i);
                            // secKey is everything after "[index].", so "txns[index].parts" gives
                            // "parts". Every element must hold an array under that key, or the
                            // JSONException makes the result 0.
                            String secKey = keyForMapModels.substring(keyForMapModels.indexOf("[index].") + "[index].".length());
                            Log.e("secKey", secKey);
                            repeatableCount2 = repeatableCount2 + mapModelObj.getJSONArray(secKey).length();
                        }

                        if (repeatableCount2 == 0)
                            return 0;
                        else
                            return length;
                    } else if (keyForMapModels.contains("[") && keyForMapModels.contains("]") && keyForMapModels.contains(".")) {
                        // Key of the form primKey[n].secKey, e.g. incident.txns[0].accessories

                        String primKey = null;

                        // start1 and end1 mark the first pair of brackets, so only the first index
                        // in the key is used.
                        int start1 = keyForMapModels.indexOf("[");
                        int end1 = keyForMapModels.indexOf("]");

                        primKey = keyForMapModels.substring(0, keyForMapModels.indexOf("["));
                        if (domainObj.has(primKey)) {
                            JSONArray mapModelArr = domainObj.getJSONArray(primKey);
                            if (mapModelArr.length() > 0) {
                                int mapModelIndex = 0;
                                // end1 + 2 skips the closing bracket and the dot: "txns[1].parts"
                                // yields primKey "txns", index 1 and secKey "parts".
                                String secKey = keyForMapModels.substring(end1 + 2, keyForMapModels.length());
                                try {
                                    // Unparsable index text leaves mapModelIndex at 0, so the
                                    // first element is used. An index past the array's end makes
                                    // getJSONObject throw, and the result is 0.
                                    mapModelIndex = Integer.parseInt(keyForMapModels.substring(start1 + 1, end1).trim());
                                    Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
                                } catch (Exception e) {
                                    Log.e("ERR2", "failed to convert " + keyForMapModels.substring(start1 + 1, end1).trim() + " to int");
                                }

                                JSONObject mapModelObjForIndex = mapModelArr.getJSONObject(mapModelIndex);
                                // When the element lacks secKey as a direct member, the rest of
                                // the path is resolved recursively inside that element, so
                                // "a[0].b.c" looks for "b.c" and then for "c" inside b.
                                if (mapModelObjForIndex.has(secKey)) {
                                    repeatableCount = mapModelObjForIndex.getJSONArray(secKey).length();
                                } else {
                                    // recursive call
                                    return getRepeatableCountFromDomain(secKey, mapModelObjForIndex.toString());
                                }
                            }
                        }

                    } else if (keyForMapModels.contains(".")) {
                        // Splits at the first dot: "incident.txns" gives primKey "incident" and
                        // secKey "txns". primKey must hold an object, or the lookup throws and the
                        // result is 0.
                        String primKey = keyForMapModels.substring(0, keyForMapModels.indexOf("."));
                        Log.e("primKey for . ", primKey);

                        String secKey = keyForMapModels.substring(keyForMapModels.indexOf(".") + 1);
                        JSONObject mapModelObj = domainObj.getJSONObject(primKey);
                        if (mapModelObj.has(secKey)) {
                            // A secKey holding anything other than an array counts as 0. A missing
                            // secKey recurses into the primKey object, so "a.b.c" becomes "b.c"
                            // inside a.
                            if (mapModelObj.get(secKey) instanceof JSONArray) {
                                JSONArray secMapModelForIndex = mapModelObj.getJSONArray(secKey);
                                repeatableCount = secMapModelForIndex.length();
                            }
                        } else {
                            // recursive call
                            return getRepeatableCountFromDomain(secKey, mapModelObj.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return repeatableCount;
    }

    /**
     * Deep-copies a section by serializing it with Gson, replacing every "[index]" in the JSON
     * text with the concrete index, and parsing the text back, so the copy is a separate object
     * graph from the template. With repeatableIndex 2, "txns[index].parts" anywhere in the section
     * becomes "txns[2].parts".
     */
    private MZMetaSection updateMapModelKey(MZMetaSection sectionObj, int repeatableIndex, String domObjJSONString) {
        String sectionObjStr = new Gson().toJson(sectionObj);
        sectionObjStr = sectionObjStr.replace("[index]", "[" + repeatableIndex + "]");

        return new Gson().fromJson(sectionObjStr, MZMetaSection.class);
    }

    /**
     * Counters written by updateMetaObjectForDomain: sgInd is the 1-based position of the current
     * section group, and secIndex is that of the current section within it. As fields, they keep
     * their last values between calls.
     */
    int sgInd, secIndex;

    /**
     * Starts the technician sign-up, but only when the device is online and
     * FEATURE_SHOW_TECH_SIGNUP is included; otherwise nothing happens and no message is shown. It
     * sends a GET to /entity/determine for the Entity category's TechOnboard subcategory, with
     * qs_user_exists set to No. On success, it wraps the first returned item as a FormDefinition
     * inside a new draft EntityForm, which openTechOnBoard opens in new mode.
     */
    private void getTechOnboardEntityForm() {
        final Gson gson = new Gson();
        if (ConnectionManager.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
            if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_TECH_SIGNUP")) {
                AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskInProgress(int progress) {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        if (mizeResponse != null) {
                            // The status is compared ignoring case; any other status is passed
                            // with the activity to Utils.handleFailureData. A null response is
                            // dropped without feedback.
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                // A missing or empty items list opens nothing.
                                if (mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                    // The item is serialized and parsed back, which turns the
                                    // generic response item into a FormDefinition.
                                    String formDefinitionString = gson.toJson(mizeResponse.getItems().get(0));

                                    FormDefinition formDefinition = gson.fromJson(formDefinitionString, FormDefinition.class);

                                    EntityForm entityFormObj = new EntityForm();
                                    FormInstance formInstance = new FormInstance();
                                    formInstance.setFormDefinition(formDefinition);
                                    entityFormObj.setFormInstance(formInstance);

                                    entityFormObj.setStatus("Draft");
                                    openTechOnBoard(gson.toJson(entityFormObj), true);

                                }

                            } else {
                                Utils.getInstance().handleFailureData(getActivity(), mizeResponse.getMeta());
                            }
                        }
                    }
                };

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", "/entity/determine");
                    bundle.putString("REQUEST_TYPE", "GET");
                    HashMap<String, String> parameters = new HashMap<String, String>();

                    parameters.put("formCategory", "Entity");
                    parameters.put("formSubCategory", "TechOnboard");
                    parameters.put("qs_user_exists", "No");

                    // The task runs on the AsyncTaskManager thread pool; exceptions raised while
                    // building or starting it are only printed.
                    GenericAsyncTask genericAsyncTask = new GenericAsyncTask((AppCompatActivity) getActivity(), bundle, parameters, asyncTaskListener, false);
                    genericAsyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL, new Void[]{});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
