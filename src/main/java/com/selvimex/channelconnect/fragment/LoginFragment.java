/*
 * Runs the sign-in screen of the host activity: it builds and brands the form, shows or hides
 * links by feature flag, and takes a sign-in from typed credentials, the device lock or an SSO web
 * page through to the home fragment. Typed credentials go through proceedWithLogin, which checks a
 * stored PBKDF2 hash when offline or otherwise starts LoginTask, answered in onDoSignInTask, or
 * the three-step ticket chain doLoginWithSSO, generateST and loginWithSSO. SAML and OpenID pages
 * return under request code 1001 in onActivityResult, where the response is traded for a session
 * cookie before retrieveUserDetails fetches the user. handleLoginSuccess continues through app
 * properties, session time, an optional OTP or password change and downloadAppData, while
 * handleSSOLoginSuccess goes straight to downloadAppData, and both end in movetoHomeFragment.
 * These steps run in asynchronous callbacks and share the userSessionInfo and progressDialog
 * fields, so later steps read what earlier ones stored there.
 */
package com.selvimex.channelconnect.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.DeviceSecurityListener;
import com.selvimex.androidutils.DeviceSecurityUtils;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.genericform.ApplicationContext;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.appproperties.AppPropertiesTask;
import com.selvimex.appproperties.AppPropertiesTaskListener;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.BrandingHelper;
import com.selvimex.channelconnect.activity.ChangePasswordActivity;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.LoadingAppDataActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.RightNavigationMenuHelper;
import com.selvimex.channelconnect.asynctaskpost.GenerateSTAsyncTaskPost;
import com.selvimex.channelconnect.asynctaskpost.GenerateTGTAsyncTaskPost;
import com.selvimex.channelconnect.asynctaskpost.GetLocaleListAsyncTaskPost;
import com.selvimex.channelconnect.asynctaskpost.LoginWithSSOAsyncTaskPost;
import com.selvimex.channelconnect.asynctaskpost.RetrieveUserDetailsAsyncTaskPost;
import com.selvimex.channelconnect.common.AppDataHolder;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.SessionTimeoutReceiver;
import com.selvimex.dateformat.RetreiveDateFormatListener;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.branding.MZLoginBCProperties;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.user.DateFormat;
import com.selvimex.logintask.LoginTask;
import com.selvimex.logintask.LoginTaskListener;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.samllogin.SAMLWebview;
import com.selvimex.samllogin.SAMLWebviewHP;
import com.selvimex.samllogin.SamlLoginAsync;
import com.selvimex.samllogin.SamlLoginListener;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.web.MizeAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import models.SSOUserSessionInfo;
import models.UserSessionInfo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in fragment; as LoginTaskListener it receives the LoginTask result in onDoSignInTask, and
 * as RetreiveDateFormatListener it receives date-format results in OnDateFormatTaskCompleted. Most
 * of its state lives in fields because the sign-in steps finish in asynchronous callbacks that run
 * long after the method that started them has returned.
 */
public class LoginFragment extends Fragment implements RetreiveDateFormatListener, LoginTaskListener,
        Constants {
    /**
     * Bound in initViews and initErrorField. txtErrorMessage shows the user-name prompt,
     * txtendErrorMessage the password prompt or a server message, and txtcenterErrorMessage the
     * general failure text chosen by the failure handlers.
     */
    public TextView txt_mize_hyperlink, txtMize, userImage, pwdImage, txtErrorMessage, txtcenterErrorMessage, txtendErrorMessage;
    FragmentActivity loginContext;
    /**
     * Session of the signed-in user, filled by handleLoginSuccess or handleSSOLoginSuccess and
     * read later by retrieveOTP, the OTP verify button and downloadAppData; it is null until one
     * of those success handlers has run.
     */
    protected UserSessionInfo userSessionInfo;
    public Header[] location;
    CustomTextHyperlinkSpannable customSpannable;
    public ImageView loginLogo;
    private SharedPreferences user_preferences;
    /**
     * Codes passed to handleSSOLoginFailure to say which step of the SSO chain failed: the first
     * ticket (from doLoginWithSSO), the service ticket (from generateST) or the ticket exchange
     * (from loginWithSSO). They only choose the fallback message when the server sends no short
     * description.
     */
    public final int TGT_ERROR = 0;
    public final int ST_ERROR = 1;
    public final int SSO_ERROR = 2;
    public TextView forgotpasswordlink, accesscodelink, tv_show_password;
    private RelativeLayout ssolinks, layout_login_background;
    /**
     * Starts as an empty instance and is replaced in onCreateView with the brand manager's login
     * properties before applyBranding reads it.
     */
    public MZLoginBCProperties mzLoginBCProps = new MZLoginBCProperties();
    private Button loginBtn, btn_create_acc, btn_request_otp, btn_verifyOTP;
    public TextView txt_back;
    /**
     * Two included panels: the request panel starts the OTP request and the verify panel takes the
     * code; retrieveOTP swaps them after a successful request and the cancel button swaps back to
     * the login form.
     */
    private View otpRequestView, otpVerifyView;
    private EditText et_mobile_number, et_otp;
    private LinearLayout ll_login, ll_setup_touchid;
    Typeface typeFace;
    private CheckBox rememberPwdCheckbox, chk_setup_touch;
    public EditText edPassword, edEmail;
    /**
     * Shared spinner for every step. showProgressDialog() and downloadAppData replace it,
     * showProgressDialog(Activity) reuses it when set, and closeProgressDialog dismisses whichever
     * dialog the field holds at that moment, so a step that must close its own dialog keeps a
     * local reference, as getSessionTime does.
     */
    public ProgressDialog progressDialog;
    /**
     * First item of a successful sessionTime response, kept as a string by getSessionTime.
     */
    private String sessiontimeResp;
    public TextView txt_otp_resend, tv_okta_openid, tv_okta_saml;
    private boolean mNetworkActive = false;
    /**
     * Set when the user ticks the device-lock setup box; the next onResume check reads it to
     * decide whether to save isDeviceSecurityEnable and then clears it, so the enable flag is
     * written only for a check the user asked for.
     */
    private boolean isSetUpTouchClicked = false;
    /**
     * Service paths from channelconnect_services.properties, loaded in onCreateView; stays null if
     * the file is not found, in which case checkPasswordNMove uses its literal password-policy
     * path.
     */
    public Properties serviceProps = null;
    /**
     * isPwdVisible tracks the eye toggle and is reset in onResume. pwdCanView comes from the
     * PWD_CAN_VIEW feature; when true the eye button sits beside the password field, so every
     * border change paints the field and the button with matching half-border drawables instead of
     * one full border.
     */
    boolean isPwdVisible = false, pwdCanView = false;
    /**
     * Which SSO link started the web page; read in onActivityResult for request 1001 to put both
     * flags in the login bundle and to pick the OpenID or SAML sign-in path, and cleared when the
     * exchange reports success.
     */
    boolean isOpenIdSelected, isSAMLSelected;

    /**
     * Inflates the login layout, locks both navigation drawers, hides the action bar and bottom
     * bar, wires every link and button, applies branding and feature-flag visibility, and finally
     * may start a device-lock sign-in with stored credentials. Steps inside the large try block
     * stop at the first exception, so any listener below a failing line stays unattached; the eye
     * toggle, the device security checks and the setup checkbox sit outside it and are wired
     * regardless.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Intializing all the UI controls of login screen
        View rootView = inflater.inflate(R.layout.cc_login, container, false);
        loginContext = getActivity();
        // Marks that this sign-in is not the scanner path; the flag is reset each time the form is
        // built.
        CommonUtilities.getInstance().savePreference(
                ChannelConnectActivity.getInstance(), "ISLOGINWITHSCANNER", false);
        ApplicationContext.isLocaleDataCached = false;
        // Both drawers are locked closed so no menu opens before sign-in; handleLoginSuccess and
        // the back link unlock the left drawer again.
        ChannelConnectActivity.getInstance().setDrawerLockMode(NavigationMenuHelper.getInstance().mDrawerLayout,
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED, NavigationMenuHelper.getInstance().leftNavView);
        ChannelConnectActivity.getInstance().setDrawerLockMode(RightNavigationMenuHelper.getInstance().mRightDrawerLayout, DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                RightNavigationMenuHelper.getInstance().rightNavView);
        // Read before the view listeners below because the focus and error handlers pick their
        // border drawables from this flag.
        pwdCanView = AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "PWD_CAN_VIEW");

        // Only bottomBarLayout is null-checked; ll_indicator is hidden together with it.
        if (ChannelConnectActivity.getInstance().bottomBarLayout != null) {
            ChannelConnectActivity.getInstance().bottomBarLayout.setVisibility(View.GONE);
            ChannelConnectActivity.getInstance().ll_indicator.setVisibility(View.GONE);
        }

        // initViews must run before the steps below, which all use the fields it binds.
        initViews(rootView);

        // Start with no SSO choice each time the view is built, so onActivityResult sees only the
        // link tapped on this screen.
        isOpenIdSelected = false;
        isSAMLSelected = false;

        // The SSO links and their click listeners are set up only with ENABLE_SAML_LOGIN; without
        // it they keep the layout's default visibility and have no listener.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "ENABLE_SAML_LOGIN")) {
            ssolinks.setVisibility(View.VISIBLE);

            tv_okta_saml.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isSAMLSelected = true;

                    // The form is hidden while the web page runs; onActivityResult shows it again
                    // on each failure branch.
                    layout_login_background.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), SAMLWebview.class);

                    String url = "";

                    // If reading the property throws, url stays empty and only the base URL is
                    // opened.
                    try {
                        url = CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "baseurl.properties", "okta_samlid");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The property value is appended to the base URL with no separator added, so
                    // any slash between them must come from one of the two values.
                    url = CommonUtilities.getInstance().getBaseURL(ChannelConnectActivity.getInstance()) + url;

                    intent.putExtra("url", url);
                    // Both SSO links use request code 1001; onActivityResult tells them apart by
                    // isOpenIdSelected and isSAMLSelected rather than by the code.
                    startActivityForResult(intent, 1001);
                }
            });

            tv_okta_openid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isOpenIdSelected = true;

                    layout_login_background.setVisibility(View.GONE);
                    // The OpenID link opens a different web activity and also passes
                    // isOpenIdSelected to it as an extra.
                    Intent intent = new Intent(getActivity(), SAMLWebviewHP.class);

                    String url = "";

                    try {
                        url = CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "baseurl.properties", "okta_openid");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    url = CommonUtilities.getInstance().getBaseURL(ChannelConnectActivity.getInstance()) + url;

                    intent.putExtra("url", url);
                    intent.putExtra("isOpenIdSelected", isOpenIdSelected);
                    startActivityForResult(intent, 1001);
                }
            });

        }


        // Everything in this block shares one catch at its end, which only logs and prints the
        // exception.
        try {
            // Get service property file
            InputStream propertiesfilecc = (InputStream) ServiceManager
                    .getInstance().loadPropertiesFile(getActivity(),
                            "channelconnect_services.properties");
            if (propertiesfilecc != null) {
                serviceProps = ServiceManager.getInstance().getServiceProperties(propertiesfilecc);
            }

            mNetworkActive = false;
            // Hidden here and again in onResume, so the action bar is hidden whenever the form is
            // built or resumed.
            ChannelConnectActivity.getInstance().getSupportActionBar().hide();
            // OTP panels are bound here, after initViews, because their cancel handler uses
            // loginBtn and ll_login.
            initOTPViews(rootView);
            if (pwdCanView)
                tv_show_password.setVisibility(View.VISIBLE);
            else
                tv_show_password.setVisibility(View.GONE);

            // With this client feature the footer text is split in two parts: the first opens scan
            // login and the second reopens this login screen.
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
                TextView txt_ccpartone = (TextView) rootView.findViewById(R.id.tv_ccpartone);
                TextView txt_ccparttwo = (TextView) rootView.findViewById(R.id.tv_ccparttwo);

                txt_ccpartone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChannelConnectActivity.getInstance().moveBidirectionalFragment(ChannelConnectActivity.getInstance().getLoginWithScanFragment());
                    }
                });

                txt_ccparttwo.setClickable(false);
                txt_ccparttwo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChannelConnectActivity.getInstance().moveBidirectionalFragment(ChannelConnectActivity.getInstance().getLoginFragment());

                    }
                });
            }

            final String text = getResources().getString(R.string.copyrightsdesc3);
            String myText = text;
            final SpannableStringBuilder sb = new SpannableStringBuilder(myText);
            // Clicking the span opens the vendor page inside WebViewActivity, passing the address
            // and the title as extras.
            customSpannable = new CustomTextHyperlinkSpannable("http://vendor.example/", R.color.powered_by_text_color_in_login) {
                @Override
                public void onClick(View widget) {
                    Intent intent2 = new Intent(ChannelConnectActivity.getInstance(), WebViewActivity.class);
                    intent2.putExtra("ACCESS_URL", "http://vendor.example/");

                    intent2.putExtra("WEBVIEW_TITLE", "Vendor");
                    startActivity(intent2);

                }
            };


            // The back link is shown only with this feature, but its listener is attached either
            // way because onActivityResult triggers it with performClick when the SSO page is
            // cancelled.
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
                    "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
                txt_back.setVisibility(View.VISIBLE);
            }
            txt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving without sign-in needs the app properties; when none are cached the
                    // full app cache is downloaded first and the home screen opens only when the
                    // downloads report none left, otherwise home opens at once.
                    if (AppPropertiesHolder.getInstance().getAppProperties() == null) {
                        progressDialog = ChannelConnectActivity.getInstance().setUIForProgressDialog();
                        if (progressDialog != null
                                && !ChannelConnectActivity.getInstance().isFinishing()) {
                            progressDialog.show();
                        }
                        // The Handler is created on this click's thread, the main thread, so
                        // onReceiveResult runs there and may touch the dialog and the fragments.
                        ResultReceiver receiver = new ResultReceiver(
                                new Handler()) {

                            @Override
                            protected void onReceiveResult(int resultCode,
                                                           Bundle resultData) {

                                super.onReceiveResult(resultCode, resultData);

                                if (resultData != null) {
                                    if (resultData
                                            .containsKey("intent_service_result")) {
                                        resultData.getString("intent_service_result");


                                    }
                                    if (resultData.containsKey("REQUEST_NAME")
                                            && resultData.getString("REQUEST_NAME") != null) {
                                        // Each report naming a request updates the spinner text,
                                        // for example a REQUEST_NAME of Labels shows Downloading
                                        // Labels...
                                        progressDialog.setMessage("Downloading " + resultData.getString("REQUEST_NAME") + "...");
                                    }
                                    /**
                                     * Here counter is the number of downloads still running in parallel.
                                     * When the counter is reduced to 0 will stop the progress dialog
                                     */
                                    int counter = resultData.getInt("waitingIntentCount");
                                    // Bundle.getInt gives 0 when waitingIntentCount is absent, so
                                    // a report without that key also ends the wait.
                                    if (counter == 0) {
                                        // This is to dismiss the dialog once it has been created.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Labels are marked loaded and fetched before the move
                                        // home, and the left drawer, locked in onCreateView, is
                                        // unlocked afterwards.
                                        ChannelConnectActivity.getInstance().isLocalLabelsLoaded = true;
                                        ChannelConnectActivity.getInstance().getAllCommonLocalizedText();
                                        LoginFragment.this.moveToFragment(ChannelConnectActivity.getInstance().getHomeFragment());
                                        ChannelConnectActivity.getInstance().setDrawerLockMode(NavigationMenuHelper.getInstance().mDrawerLayout, DrawerLayout.LOCK_MODE_UNLOCKED, NavigationMenuHelper.getInstance().leftNavView);
                                    }
                                }
                            }
                        };

                        AppDataHolder.downloadCompleteAppCache(ChannelConnectActivity.getInstance(), receiver);

                    } else {
                        LoginFragment.this.moveToFragment(ChannelConnectActivity
                                .getInstance().getHomeFragment());
                        ChannelConnectActivity.getInstance().setDrawerLockMode(NavigationMenuHelper.getInstance().mDrawerLayout, DrawerLayout.LOCK_MODE_UNLOCKED, NavigationMenuHelper.getInstance().leftNavView);
                    }
                }
            });

            // The span bounds come from two integer string resources; a value that is not a number
            // throws NumberFormatException and bounds outside the text make setSpan throw, either
            // of which skips the rest of this block. For bounds 3 and 8 the span covers characters
            // 3 to 7, and SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge join it.
            int texttosetfromlen = Integer.parseInt(getResources()
                    .getString(R.string.FROM_TEXT_LENGHT));
            int texttosettolen = Integer.parseInt(getResources().getString(
                    R.string.TO_TEXT_LENGHT));

            sb.setSpan(customSpannable, texttosetfromlen, texttosettolen,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The span only reacts to taps when the text is kept as a spannable and the view uses
            // LinkMovementMethod.
            txt_mize_hyperlink.setText(sb, TextView.BufferType.SPANNABLE);
            txt_mize_hyperlink.setMovementMethod(LinkMovementMethod.getInstance());

            initErrorField(rootView);


            // Both focus listeners ignore hasFocus and repaint on every focus change; this one
            // highlights the email field and its icon and resets the password field, its icon and,
            // with the eye button, both half borders.
            edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    userImage.setBackgroundColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.CC_nav_list_icon_Color));
                    pwdImage.setBackgroundColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.CC_Border_Color));
                    edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.cc_edittext_highlight));
                    if (!pwdCanView)
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_black_border));
                    else {
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_black_border_except_right));
                        tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_black_border_except_left));
                    }
                }
            });

            // Mirror of the email listener: the password field and its icon are highlighted and
            // the email field is reset.
            edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    pwdImage.setBackgroundColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.CC_nav_list_icon_Color));
                    userImage.setBackgroundColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.CC_Border_Color));
                    edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_black_border));
                    if (!pwdCanView)
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.cc_edittext_highlight));
                    else {
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.cc_edittext_highlight_except_right_side));
                        tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.cc_edittext_highlight_except_left_side));
                    }
                }
            });


            // Forgot password picks the first match: a branding URL when the branding object, its
            // login section and the URL are all non-null; else the fixed support page for the
            // client feature; else the in-app forget-password fragment. Any exception is only
            // printed.
            forgotpasswordlink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (CXBranding.getInstance().getBrandingObj() != null &&
                                CXBranding.getInstance().getBrandingObj().getLogin() != null &&
                                CXBranding.getInstance().getBrandingObj().getLogin().getForgetPasswordUrl() != null) {
                            Intent intent2 = new Intent(ChannelConnectActivity.getInstance(), WebViewActivity.class);
                            intent2.putExtra("ACCESS_URL", CXBranding.getInstance().getBrandingObj().getLogin().getForgetPasswordUrl());

                            intent2.putExtra("WEBVIEW_TITLE", ChannelConnectActivity.getInstance().getResources().getString(R.string.forgot_pwd_title));
                            startActivity(intent2);
                        } else if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT")) {
                            Intent intent2 = new Intent(ChannelConnectActivity.getInstance(), WebViewActivity.class);
                            intent2.putExtra("ACCESS_URL", "https://support.customer.example/services/Accounts/forgotpassword");

                            intent2.putExtra("WEBVIEW_TITLE", ChannelConnectActivity.getInstance().getResources().getString(R.string.forgot_pwd_title));
                            startActivity(intent2);
                        } else {

                            ChannelConnectActivity.getInstance().moveBidirectionalFragment(ChannelConnectActivity.getInstance().getForgetPasswordFragment());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The access-code link opens the same scan-login fragment as the first footer part;
            // its visibility is set by FEATURE_LOGIN_ACCESS_CODE below.
            accesscodelink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelConnectActivity.getInstance().moveBidirectionalFragment(ChannelConnectActivity.getInstance().getLoginWithScanFragment());

                }
            });

            // Create account opens the fixed registration page in WebViewActivity; the button is
            // hidden with FEATURE_HIDE_CREATE_FREE_ACC.
            btn_create_acc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(ChannelConnectActivity.getInstance(), WebViewActivity.class);
                    intent2.putExtra("ACCESS_URL", "https://support.customer.example/services/Accounts/register");

                    intent2.putExtra("WEBVIEW_TITLE", ChannelConnectActivity.getInstance().getResources().getString(R.string.create_free_account_title));
                    startActivity(intent2);
                }
            });

            // Branding is looked up by the properties class name and cast; applyBranding does
            // nothing when the lookup returns null.
            mzLoginBCProps = (MZLoginBCProperties) ChannelConnectActivity.getInstance().brandManager.getBrandingProperties("com.selvimex.domain.branding.MZLoginBCProperties");
            applyBranding(rootView, mzLoginBCProps);

            // The keyboard's Done action starts the same login as the button; returning false
            // leaves the action unconsumed so the default handling still runs.
            edPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        proceedWithLogin(edEmail.getText().toString(), edPassword.getText().toString());
                    }
                    return false;
                }
            });

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // proceedWithLogin returns before any network result, so clearing the centre
                    // message here wipes only an old message; a failure reported later sets its
                    // own text.
                    proceedWithLogin(edEmail.getText().toString(), edPassword.getText().toString());
                    txtcenterErrorMessage.setText("");
                }
            });


            // The remember-password checkbox starts from the REMEMBER_PASSWORD value written by
            // the last online login into USER_PREF; mode 0 is private.
            SharedPreferences data = ChannelConnectActivity.getInstance().getSharedPreferences("USER_PREF", 0);
            boolean chekrememberpwd = data.getBoolean("REMEMBER_PASSWORD", false);
            rememberPwdCheckbox.setChecked(chekrememberpwd);
            RelativeLayout remember_password_layout = (RelativeLayout) rootView.findViewById(R.id.remember_password_layout);
            // Each of the next four blocks sets one control's visibility from one feature flag,
            // overriding whatever the layout declares.
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_LOGIN_REMEMBER_PWD")) {
                remember_password_layout.setVisibility(View.VISIBLE);
            } else {
                remember_password_layout.setVisibility(View.GONE);
            }
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_LOGIN_ACCESS_CODE")) {
                accesscodelink.setVisibility(View.VISIBLE);
            } else {
                accesscodelink.setVisibility(View.GONE);
            }
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HIDE_FORGOT_PWD")) {
                forgotpasswordlink.setVisibility(View.GONE);
            } else {
                forgotpasswordlink.setVisibility(View.VISIBLE);
            }
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HIDE_CREATE_FREE_ACC")) {
                btn_create_acc.setVisibility(View.GONE);
            } else {
                btn_create_acc.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e(LoginFragment.class + "", e.toString() + "");
            e.printStackTrace();
        }


        // The eye toggle acts only when the password field has text, so tapping it on an empty
        // field changes neither the input type, the icon nor isPwdVisible.
        tv_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isPwdVisible) {
                    if (edPassword.length() > 0) {
                        edPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // After the input type change the cursor is placed back at the end of the
                        // text.
                        edPassword.setSelection(edPassword.length());
                        tv_show_password.setText(getResources().getString(R.string.eye_icon_two));
                        isPwdVisible = true;
                    }
                } else {
                    if (edPassword.length() > 0) {
                        edPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        edPassword.setSelection(edPassword.length());
                        tv_show_password.setText(getResources().getString(R.string.eye_blocked_icon_two));
                        isPwdVisible = false;
                    }
                }

            }
        });

        // At start-up with ENABLE_DEVICE_SECURITY the device lock is checked without a prompt:
        // success hides the setup row, a failed result clears isDeviceLockSetupEnabled, and the
        // error codes decide whether the setup row shows.
        if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_DEVICE_SECURITY")) {
            verifyDeviceScreenLockEnabled(new DeviceSecurityListener() {
                @Override
                public void onAuthenticationSuccess(boolean isSuccess, int errorCode, CharSequence errString) {
                    if (isSuccess) {
                        ll_setup_touchid.setVisibility(View.GONE);
                    } else {
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceLockSetupEnabled", false);
                    }
                }

                @Override
                public void onBiometricError(int errorCode) {
                    // Codes 11 and 12 show the setup row, untick it and clear the lock flag only
                    // when no PIN or pattern exists; code 1 does so unconditionally; any other
                    // code hides the row.
                    if (errorCode == 11 || errorCode == 12) {
                        if (!DeviceSecurityUtils.getInstance().checkPatternOrPinExistence()) {
                            ll_setup_touchid.setVisibility(View.VISIBLE);
                            chk_setup_touch.setChecked(false);
                            CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceLockSetupEnabled", false);
                        } else {
                            ll_setup_touchid.setVisibility(View.GONE);
                        }
                    } else if (errorCode == 1) {
                        ll_setup_touchid.setVisibility(View.VISIBLE);
                        chk_setup_touch.setChecked(false);
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceLockSetupEnabled", false);
                    } else {
                        ll_setup_touchid.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Ticking the setup box records the request and runs the lock check; its success callback
        // is empty because the enable flag is saved in onResume once the user returns, for example
        // from Settings. Unticking clears both device-security flags.
        chk_setup_touch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSetUpTouchClicked = true;
                    DeviceSecurityUtils.getInstance().init(loginContext);
                    DeviceSecurityUtils.getInstance().checkBiometricExistence(loginContext, false
                            , new DeviceSecurityListener() {
                                @Override
                                public void onAuthenticationSuccess(boolean isSuccess, int errorCode, CharSequence errString) {

                                }

                                @Override
                                public void onBiometricError(int errorCode) {
                                    // Codes 12 and 11 open the Settings dialog only when no PIN or
                                    // pattern exists; code 1 opens it always; other codes do
                                    // nothing.
                                    if (errorCode == 12) {
                                        if (!DeviceSecurityUtils.getInstance().checkPatternOrPinExistence()) {
                                            Log.d("CC#", "Please navigate to Settings and set pin/pattern");
                                            displaySettingsAlertdialog();
                                        }
                                    } else if (errorCode == 11) {
                                        if (!DeviceSecurityUtils.getInstance().checkPatternOrPinExistence()) {
                                            Log.d("CC#", "Please navigate to Settings and set pin/pattern/fingerprint/face detection");
                                            displaySettingsAlertdialog();
                                        }
                                    } else if (errorCode == 1) {
                                        Log.d("CC#", "Security features are currently unavailable in the device.");
                                        displaySettingsAlertdialog();
                                    }

                                }
                            });
                } else {
                    CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", false);
                    CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceLockSetupEnabled", false);
                }
            }
        });

        // Automatic device-lock sign-in needs the feature, isDeviceSecurityEnable and both stored
        // values UNAME and PWD, which proceedWithLogin writes.
        if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_DEVICE_SECURITY")
                && CommonUtilities.getInstance().getDevicePreferenceFlag(getActivity(), "isDeviceSecurityEnable")) {
            String isEnabled = CommonUtilities.getInstance().getDevicePreferenceValues(getActivity(), "UNAME");
            if (isEnabled != null) {
                String token = CommonUtilities.getInstance().getDevicePreferenceValues(getActivity(), "PWD");
                if (token != null) {
                    // isFromLogout is a one-shot flag: it is cleared and this build of the form
                    // skips the prompt, so after logging out the user sees the plain form once.
                    if (CommonUtilities.getInstance().getDevicePreferenceFlag(getActivity(), "isFromLogout")) {
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isFromLogout", false);
                    } else {
                        proceedToDisplayDeviceSecurityOptions(isEnabled, token);
                    }
                }
            }
        }
        return rootView;
    }

    /**
     * Shows the Settings dialog; Dismiss unticks the setup box, which runs that box's unchecked
     * branch and clears both device-security flags.
     */
    private void displaySettingsAlertdialog() {
        CommonUtilities.getInstance().showDialog(getActivity(), "",
                getActivity().getResources().getString(R.string.info), LocalizationHelper.getInstance().getLocaleMessage(getActivity().getResources().getString(R.string.locale_msg_security_settings_alert), getActivity().getResources().getString(R.string.security_settings_alert)), LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_btn_goto_settings), getActivity().getResources().getString(R.string.btn_goto_settings)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //user has clicked the Goto Settings button on alert window of settings options.
                        //navigate to settings activity of android
                        navigateToScreenLockSettings();
                    }
                }, LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_btn_dismiss), getActivity().getResources().getString(R.string.btn_dismiss)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //user has clicked the Dismiss button on alert window of settings options.
                        //need to uncheck Setup Biometric check box
                        chk_setup_touch.setChecked(false);
                    }
                });
    }

    /**
     * Opens the device's main Settings screen; when the user comes back, onResume checks the lock
     * again.
     */
    private void navigateToScreenLockSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        getActivity().startActivity(intent);
    }

    /**
     * Binds the form's views and sets fonts; the user, password and eye icons use the activity's
     * icon typeface and are brought to the front so they draw over the fields they overlap.
     */
    private void initViews(View v) {
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");

        ll_login = (LinearLayout) v.findViewById(R.id.ll_login);
        loginLogo = (ImageView) v.findViewById(R.id.imageViewcclogo);
        userImage = (TextView) v.findViewById(R.id.tv_userName);
        userImage.setTypeface(ChannelConnectActivity.getInstance().typeface_images);
        userImage.bringToFront();
        pwdImage = (TextView) v.findViewById(R.id.tv_password);
        pwdImage.setTypeface(ChannelConnectActivity.getInstance().typeface_images);
        pwdImage.bringToFront();
        tv_show_password = (TextView) v.findViewById(R.id.tv_show_password);
        tv_show_password.setTypeface(ChannelConnectActivity.getInstance().typeface_images);
        tv_show_password.bringToFront();

        edEmail = (EditText) v.findViewById(R.id.et_userName);
        // The password field's view id is et_reg_mail_id; the keyboard hiding in proceedWithLogin
        // and onPause uses that same id.
        edPassword = (EditText) v.findViewById(R.id.et_reg_mail_id);
        txtMize = (TextView) v.findViewById(R.id.txt_hyperlink_to_Mize);
        txt_mize_hyperlink = (TextView) v.findViewById(R.id.txt_mize_hyperlink);

        txt_back = (TextView) v.findViewById(R.id.txt_back);
        txt_back.setTypeface(typeFace);

        loginBtn = (Button) v.findViewById(R.id.btn_login);
        loginBtn.setAllCaps(false);

        btn_create_acc = (Button) v.findViewById(R.id.btn_create_acc);

        forgotpasswordlink = (TextView) v.findViewById(R.id.tv_forgotpwd_link);
        accesscodelink = (TextView) v.findViewById(R.id.tv_accesscode_link);

        tv_okta_openid = (TextView) v.findViewById(R.id.tv_okta_openid);
        tv_okta_saml = (TextView) v.findViewById(R.id.tv_okta_saml);

        rememberPwdCheckbox = (CheckBox) v.findViewById(R.id.remember_pwd_checkbox);
        ll_setup_touchid = (LinearLayout) v.findViewById(R.id.ll_setup_touchid);
        chk_setup_touch = (CheckBox) v.findViewById(R.id.chk_setup_touch);

        layout_login_background = (RelativeLayout) v.findViewById(R.id.layout_login_background);
        ssolinks = (RelativeLayout) v.findViewById(R.id.ssolinks);

        // The localized label FORGOTPWD is used when present, else the English text given.
        forgotpasswordlink.setText(LocalizationHelper.getInstance().getLocaleString("FORGOTPWD", "Forgot password?"));
    }


    /**
     * Prompts for device credentials and, on success, signs in with the stored user name and
     * password. The true argument differs from the false used by the plain lock checks. Result
     * code 13, or codes 12 and 11 with a PIN or pattern present, fall back to the keyguard screen;
     * code 7 shows an authentication-failed dialog; other outcomes are only logged.
     */
    private void proceedToDisplayDeviceSecurityOptions(final String enblFlag, final String token) {
        DeviceSecurityUtils.getInstance().init(getActivity());


        DeviceSecurityUtils.getInstance().checkBiometricExistence(getActivity(), true, new DeviceSecurityListener() {
            @Override
            public void onAuthenticationSuccess(boolean isSuccess, int errorCode, CharSequence errString) {
                if (isSuccess) {
                    proceedToLoginWithExistingData(enblFlag, token);
                } else if (errorCode == 13) {
                    displayKeyGaurdDialog((AppCompatActivity) getActivity());
                } else if (errorCode == 7) {
                    //Authentication Failed
                    CommonUtilities.getInstance().showDialog(getActivity(), "", LocalizationHelper.getInstance().getLocaleMessage(getActivity().getResources().getString(R.string.locale_msg_label_authentication_failed), getActivity().getResources().getString(R.string.label_authentication_failed)),
                            LocalizationHelper.getInstance().getLocaleMessage(getActivity().getResources().getString(R.string.locale_msg_invalid_biometric_alert), getActivity().getResources().getString(R.string.invalid_biometric_alert)),
                            getActivity().getResources().getString(R.string.ok));

                } else {
                    Log.d("CC#", "failed to login");
                }

            }

            @Override
            public void onBiometricError(int errorCode) {
                if (errorCode == 12) {
                    if (DeviceSecurityUtils.getInstance().checkPatternOrPinExistence()) {
                        displayKeyGaurdDialog((AppCompatActivity) getActivity());

                    } else {
                        Log.d("CC#", "Please navigate to Settings and set pin/pattern");
                    }
                } else if (errorCode == 11) {
                    if (DeviceSecurityUtils.getInstance().checkPatternOrPinExistence()) {
                        displayKeyGaurdDialog((AppCompatActivity) getActivity());

                    } else {
                        Log.d("CC#", "Please navigate to Settings and set pin/pattern/fingerprint/face detection");
                    }
                } else if (errorCode == 1) {
                    Log.d("CC#", "Biometric features are currently unavailable in the device.");
                }

            }
        });
    }

    /**
     * Binds the OTP panels. The request button starts retrieveOTP, resend clicks that same button,
     * verify sends the code, and cancel hides the verify panel and restores the login form and
     * button with the code field cleared.
     */
    private void initOTPViews(View v) {
        otpRequestView = (View) v.findViewById(R.id.otp_request_view);
        otpVerifyView = (View) v.findViewById(R.id.otp_verify_view);

        et_mobile_number = (EditText) otpRequestView.findViewById(R.id.login_maf_mobile);
        btn_request_otp = (Button) otpRequestView.findViewById(R.id.btn_mfa_request_otp);

        txt_otp_resend = (TextView) otpVerifyView.findViewById(R.id.resendOTPtxt);
        btn_verifyOTP = (Button) otpVerifyView.findViewById(R.id.verifyOTPButton);
        Button otp_verify_cancel = (Button) otpVerifyView.findViewById(R.id.otp_verify_cancel);
        TextView not_receive_access_code_text = (TextView) otpVerifyView.findViewById(R.id.otp_verify_title_text);

        not_receive_access_code_text.setText(getResources().getString(R.string.MSG_MFA_CODE));
        et_otp = (EditText) otpVerifyView.findViewById(R.id.otpText);
        // Set localized labels
        btn_verifyOTP.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.SUBMIT_LABEL_LOCALE), getResources().getString(R.string.SUPPORT_SUBMIT)));
        txt_otp_resend.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.LOCALE_LABEL_RESEND), getResources().getString(R.string.STRING_RESEND)));

        txt_otp_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend goes through the request button so both share retrieveOTP.
                btn_request_otp.performClick();
            }
        });

        btn_request_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveOTP();

            }
        });

        // The cancel button is made visible here whatever the layout declares.
        otp_verify_cancel.setVisibility(View.VISIBLE);
        otp_verify_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpVerifyView.setVisibility(View.INVISIBLE);
                loginBtn.setVisibility(View.VISIBLE);
                ll_login.setVisibility(View.VISIBLE);
                et_otp.setText("");
            }
        });

        btn_verifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The identifier sent is the verify button's tag, which retrieveOTP sets, so a
                // request must have succeeded before verify is used.
                Utils.getInstance().verifyMFAOTP(ChannelConnectActivity.getInstance(), btn_verifyOTP.getTag().toString(), "Email", et_otp.getText().toString(), userSessionInfo, new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse response) {

                        // The code field is cleared whatever the outcome; success continues to
                        // downloadAppData, the same step that follows the password-policy check.
                        et_otp.setText("");
                        if (response != null && response.getMeta() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                            downloadAppData();
                        } else {
                            Utils.getInstance().handleFailureData(getActivity(), response.getMeta());
                        }
                    }

                    @Override
                    public void OnTaskInProgress(int percentage) {

                    }
                });
            }
        });
    }

    private void retrieveOTP() {

        // Asks the server to send an OTP to the session's email. On success the first item is
        // turned into a JSONObject through Gson, the verify button is tagged with the user's
        // email, and the views switch from the login form to the verify panel; a JSONException is
        // printed but the switch still happens. A failed status goes to handleFailureData with the
        // response meta.
        Utils.getInstance().generateMFAOTP(ChannelConnectActivity.getInstance(), userSessionInfo.getEmail(), "Email", userSessionInfo, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getMeta() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                    try {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.getItems().get(0)));

                        if ("Email".equalsIgnoreCase("Email")) {
                            btn_verifyOTP.setTag(userSessionInfo.getEmail());
                            String email = (String) jsonObject.get("email");
                        } else {
                            String mNum = (String) jsonObject.get("mobileNumber");
                            btn_verifyOTP.setTag(mNum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // ll_login and loginBtn become GONE so they take no space, while the request
                    // panel is only INVISIBLE and keeps its place in the layout.
                    ll_login.setVisibility(View.GONE);
                    loginBtn.setVisibility(View.GONE);

                    otpRequestView.setVisibility(View.INVISIBLE);
                    otpVerifyView.setVisibility(View.VISIBLE);


                } else {
                    Utils.getInstance().handleFailureData(getActivity(), response.getMeta());
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }
        });
    }


    /**
     * Empties both fields; used by onResume and by both success handlers.
     */
    public void clearLoginFields() {
        edEmail.setText("");
        edPassword.setText("");
    }

    /**
     * The centre message uses the view id txtendErrorMessage1, not txtendErrorMessage.
     */
    protected void initErrorField(View rootView) {
        txtErrorMessage = (TextView) rootView.findViewById(R.id.txtErrorMessage);
        txtendErrorMessage = (TextView) rootView.findViewById(R.id.txtendErrorMessage);
        txtcenterErrorMessage = (TextView) rootView.findViewById(R.id.txtendErrorMessage1);
    }

    /**
     * Returns true, after painting the errors, when either value is empty; for user a and an empty
     * password it returns true and only the password error shows. Returns false and hides the two
     * field errors when both have text.
     */
    public boolean areLoginCredentialsEmpty(String userName,
                                            String passWord) {
        if (userName.length() > 0 && passWord.length() > 0) {
            txtErrorMessage.setVisibility(View.GONE);
            txtendErrorMessage.setVisibility(View.GONE);
            return false;
        } else {
            displayErrorMessage(userName, passWord);
            return true;
        }
    }

    /**
     * Each empty value is handled on its own, so with both empty both messages show and both
     * fields turn red; equalsIgnoreCase with an empty string is true only for the empty string.
     */
    public void displayErrorMessage(String userName, String passWord) {
        if (userName.equalsIgnoreCase("")) {
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtcenterErrorMessage.setVisibility(View.GONE);
            edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
            txtErrorMessage.setText("Please enter " + "Email"
                    + "/" + "User Id");
        }
        if (passWord.equalsIgnoreCase("")) {
            txtendErrorMessage.setVisibility(View.VISIBLE);
            txtcenterErrorMessage.setVisibility(View.GONE);
            if (!pwdCanView)
                edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
            else {
                edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_right));
                tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_left));
            }

            txtendErrorMessage.setText("Please enter " + "Password" + " ");
        }
    }

    /**
     * The sign-in button's background must be a GradientDrawable and colour strings must be forms
     * Color.parseColor accepts, such as #RRGGBB; otherwise this throws into onCreateView's catch.
     * Each branding value is applied only when it is non-null and not empty, leaving the layout's
     * default otherwise.
     */
    public void applyBranding(View rootView, MZLoginBCProperties loginProps) {

        if (loginProps != null) {
            GradientDrawable btnBackground = (GradientDrawable) loginBtn.getBackground();
            if (loginProps.getSignInBtnColor() != null && !loginProps.getSignInBtnColor().equals("")) {
                btnBackground.setColor(Color.parseColor(loginProps.getSignInBtnColor()));
            }
            loginLogo = (ImageView) rootView.findViewById(R.id.imageViewcclogo);
            // The icon text is set to white before the branded icons and background colours are
            // applied.
            userImage.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.white));
            pwdImage.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.white));
            // Dynamic change of icon for username and password based on the branding properties
            if (loginProps.getUserNameImageName() != null && !loginProps.getUserNameImageName().equals(""))
                BrandingHelper.changeBrandIcon(userImage, loginProps.getUserNameImageName());

            if (loginProps.getPasswordImageName() != null && !loginProps.getPasswordImageName().equals(""))
                BrandingHelper.changeBrandIcon(pwdImage, loginProps.getPasswordImageName());

            if (loginProps.getUserNameImageBgColor() != null && !loginProps.getUserNameImageBgColor().equals(""))
                userImage.setBackgroundColor(Color.parseColor(loginProps.getUserNameImageBgColor()));

            if (loginProps.getPasswordImageBgColor() != null && !loginProps.getPasswordImageBgColor().equals(""))
                pwdImage.setBackgroundColor(Color.parseColor(loginProps.getPasswordImageBgColor()));
        }
    }


    /**
     * Validates the fields, then signs in offline against stored values or online through
     * LoginTask or the SSO chain. Online, USER_PREF is cleared and rewritten with the user name
     * and the password hash before the request is sent.
     */
    protected void proceedWithLogin(String userName, String passWord) {

        CommonUtilities.getInstance().hideSoftKeyboard(
                ChannelConnectActivity.getInstance(), R.id.et_userName);

        CommonUtilities.getInstance().hideSoftKeyboard(
                ChannelConnectActivity.getInstance(), R.id.et_reg_mail_id);

        // Old field errors are hidden before validation, so only the current attempt's errors
        // show.
        txtErrorMessage.setVisibility(View.GONE);
        txtendErrorMessage.setVisibility(View.GONE);
        if (areLoginCredentialsEmpty(userName, passWord)) {
            return;
        } else {

            // With device security on, the typed user name and password are stored as UNAME and
            // PWD before the server has answered; onCreateView and request 1 in onActivityResult
            // later replay them through this method.
            if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_DEVICE_SECURITY")) {
                CommonUtilities.getInstance().saveDevicePreferenceValues(getActivity(), "UNAME", userName);
                CommonUtilities.getInstance().saveDevicePreferenceValues(getActivity(), "PWD", passWord);
            }
            // Offline, the attempt passes only if the user name equals the stored USER_NAME and
            // the hash of this password with this user name equals the stored PASSWORD; because
            // the user name is the salt, a right password under a different name still fails.
            if (!ConnectionManager.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
                // Condition for data retrieving through username and password
                // from saved preferences
                String checkusername = CommonUtilities.getInstance().getPreference(ChannelConnectActivity.getInstance(), "USER_NAME");
                String checkpassword = CommonUtilities.getInstance().getPreference(ChannelConnectActivity.getInstance(), "PASSWORD");
                if (userName != null && passWord != null && checkusername != null
                        && checkpassword != null) {

                    if (userName.equals(checkusername)
                            && checkpassword.equals(storedPassword(userName, passWord))) {
                        // An offline match sets LOGGEDIN and opens home straight away, skipping
                        // app properties, OTP and the app-data download.
                        CommonUtilities.getInstance().savePreference(
                                ChannelConnectActivity.getInstance(), "LOGGEDIN",
                                true);
                        movetoHomeFragment();
                    } else {
                        CommonUtilities.getInstance().showDialog(
                                ChannelConnectActivity.getInstance(),
                                ChannelConnectActivity.getInstance().getResources()
                                        .getString(R.string.internetconnection_nocredentials),
                                ChannelConnectActivity.getInstance().getResources().getString(R.string.info),
                                "Please check internet connection", "OK");

                    }
                } else {
                    // With no stored credentials the offline check cannot run, so the
                    // no-connection dialog is shown with localized title, label and button.
                    CommonUtilities
                            .getInstance()
                            .showDialog(
                                    ChannelConnectActivity.getInstance(),
                                    LocalizationHelper
                                            .getInstance()
                                            .getLocaleString(
                                                    ChannelConnectActivity
                                                            .getInstance(),
                                                    R.string.Msg_NoInternetConn,
                                                    R.string.internetconnection_info),
                                    LocalizationHelper
                                            .getInstance()
                                            .getLocaleString(
                                                    ChannelConnectActivity
                                                            .getInstance(),
                                                    R.string.Label_INFO,
                                                    R.string.info),
                                    ChannelConnectActivity
                                            .getInstance()
                                            .getResources()
                                            .getString(
                                                    R.string.internetconnection_info),
                                    LocalizationHelper
                                            .getInstance()
                                            .getLocaleString(
                                                    ChannelConnectActivity
                                                            .getInstance(),
                                                    R.string.Label_OK,
                                                    R.string.COMMON_LABEL_OK_TEXT));
                }
            } else {

                // clear() and commit() empty the whole USER_PREF file, including REMEMBER_PASSWORD
                // and any stored app_cookie, before the same editor writes the new values; an
                // editor can keep being used after commit.
                user_preferences = ChannelConnectActivity.getInstance().getSharedPreferences("USER_PREF", 0);
                SharedPreferences.Editor preferesedit = user_preferences.edit();
                preferesedit.clear();
                preferesedit.commit();

                // All three branches store the user name and password hash; they differ only in
                // REMEMBER_PASSWORD, which is true or false with the feature and left unset
                // without it.
                if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_LOGIN_REMEMBER_PWD")) {
                    if (rememberPwdCheckbox.isChecked()) {
                        preferesedit.putString("USER_NAME", userName);
                        preferesedit.putString("PASSWORD", storedPassword(userName, passWord));
                        preferesedit.putBoolean("REMEMBER_PASSWORD", true);
                        preferesedit.commit();
                    } else {
                        preferesedit.putString("USER_NAME", userName);
                        preferesedit.putString("PASSWORD", storedPassword(userName, passWord));
                        preferesedit.putBoolean("REMEMBER_PASSWORD", false);
                        preferesedit.commit();
                    }
                } else {
                    preferesedit.putString("USER_NAME", userName);
                    preferesedit.putString("PASSWORD", storedPassword(userName, passWord));
                    preferesedit.commit();
                }

                //When SSO is used
                if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "FEATURE_LOGIN_SSO")) {
                    doLoginWithSSO(userName, passWord);

                } else {
                    doLogin(userName, passWord);
                }

            }
        }

    }


    /** What the device keeps of a password for the offline login check: its PBKDF2 hash salted with the user name. */
    private static String storedPassword(String userName, String passWord) {
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output, salted with the UTF-8
            // bytes of the user name. The 32 bytes encode with Base64 NO_WRAP to 44 characters,
            // the last one padding, with no line break. Any exception returns null, which never
            // equals a stored string in the offline check.
            PBEKeySpec spec = new PBEKeySpec(passWord.toCharArray(), userName.getBytes("UTF-8"), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the login request with the credentials and device details and hands it to LoginTask,
     * which receives this fragment as its LoginTaskListener; the listener callback implemented
     * here is onDoSignInTask.
     */
    public void doLogin(String userName, String passWord) {
        Bundle bundle = new Bundle();
        bundle.putString("loginId", userName);
        bundle.putString("password", passWord);
        String deviceUUID = CommonUtilities.getDeviceUID(ChannelConnectActivity.getInstance());
        // The device id is kept in a static field because handleLoginSuccess and
        // handleSSOLoginSuccess later save it as DEVICE_UUID.
        ChannelConnectActivity.deviceUUID = deviceUUID;
        String currentDateandTime = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) +
                String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) +
                String.valueOf(Calendar.getInstance().get(Calendar.DATE)) +
                String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) +
                String.valueOf(Calendar.getInstance().get(Calendar.MINUTE)) +
                String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
        bundle.putString("deviceUID", deviceUUID);
        bundle.putString("deviceOS", "Android");
        bundle.putString("deviceName", Build.MODEL);
        LoginTask loginTask = new LoginTask(this);
        loginTask.onDoLogin(getActivity(), bundle);
    }

    /**
     * First step of the SSO chain: the user name and password go to GenerateTGTAsyncTaskPost, and
     * the first returned item, stored as TGT, becomes the input of generateST. The spinner opens
     * when the task starts; without items it is closed and the meta, serialised back to JSON when
     * present, goes to handleSSOLoginFailure with TGT_ERROR.
     */
    public void doLoginWithSSO(String userName, String passWord) {
        AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
                showProgressDialog();
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                Gson gson = new Gson();
                if (response != null && response.getItems() != null) {
                    // The TGT is saved before generateST runs and is passed to it as the location
                    // parameter.
                    CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "TGT", response.getItems().get(0).toString());
                    generateST(response.getItems().get(0).toString());
                } else {
                    closeProgressDialog();
                    String meta = null;
                    if (response != null) {
                        meta = gson.toJson(response.getMeta());
                    }
                    handleSSOLoginFailure(meta, TGT_ERROR);
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("username", userName);
        bundle.putString("password", passWord);
        // Runs on AsyncTaskManager.THREAD_POOL through executeOnExecutor, as do the next two steps
        // of the chain.
        new GenerateTGTAsyncTaskPost((AppCompatActivity) getActivity(),
                bundle, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Second step: asks for a service ticket for the IOT_SSO_ST_URL service using the TGT as
     * location. The first item is passed to loginWithSSO and then saved as TICKET; no items or no
     * response close the spinner and report ST_ERROR.
     */
    public void generateST(String tgt) {
        AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {

                Gson gson = new Gson();
                if (response != null) {
                    if (response != null && response.getItems() != null) {
                        loginWithSSO(response.getItems().get(0).toString());
                        // loginWithSSO is started before TICKET is saved; both use the same first
                        // item.
                        CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "TICKET", response.getItems().get(0).toString());
                    } else {
                        //no items returned
                        closeProgressDialog();
                        handleSSOLoginFailure(gson.toJson(response.getMeta()), ST_ERROR);
                    }
                } else {
                    closeProgressDialog();
                    handleSSOLoginFailure(null, ST_ERROR);
                }

            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }
        };
        Bundle bundle = new Bundle();

        // The service address is read from the assets file by getURLFromProperties and is null
        // when the key or the file is absent.
        String service = getURLFromProperties("baseurl.properties", "IOT_SSO_ST_URL", ChannelConnectActivity.getInstance());
        bundle.putString("service", service);
        bundle.putString("location", tgt);

        new GenerateSTAsyncTaskPost((AppCompatActivity) getActivity(), bundle, listener) {
            @Override
            public void onPostExecute(MizeResponse result) {
                super.onPostExecute(result);
                // AsyncTaskManager passes no null result on; the listener closes the spinner for it.
                if (result == null) {
                    listener.OnTaskCompleted(null);
                }
            }
        }.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Last step: trades the ticket for the user. The item list is serialised with Gson, parsed as
     * a JSON array, and its first object is passed as a string to handleSSOLoginSuccess; a
     * response without items closes the spinner and reports SSO_ERROR.
     */
    public void loginWithSSO(String ticket) {
        AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {

                Gson gson = new Gson();

                if (response != null) {
                    if (response != null && response.getItems() != null) {
                        try {
                            String usr = new Gson().toJson(response.getItems());

                            JSONArray user = new JSONArray(usr);

                            JSONObject usersession = user.getJSONObject(0);

                            String userresponse = usersession.toString();

                            SSOUserSessionInfo usersessionInfo = new Gson().fromJson(userresponse, SSOUserSessionInfo.class);

                            // Only the string goes on; handleSSOLoginSuccess parses it again into
                            // its own SSOUserSessionInfo.
                            handleSSOLoginSuccess(userresponse);

                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    } else {
                        closeProgressDialog();
                        handleSSOLoginFailure(gson.toJson(response.getMeta()), SSO_ERROR);
                    }
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);

        new LoginWithSSOAsyncTaskPost((AppCompatActivity) getActivity(), bundle, listener)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Hides the keyboard for both fields so it does not stay open over the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        CommonUtilities.getInstance().hideSoftKeyboard(ChannelConnectActivity.getInstance(), R.id.et_userName);
        CommonUtilities.getInstance().hideSoftKeyboard(ChannelConnectActivity.getInstance(), R.id.et_reg_mail_id);
    }

    /**
     * Each return to the screen resets the eye state, hides the action bar, clears
     * isHomeElasticDataDownloaded and empties both fields, then, with device security, checks the
     * lock again; this second check is what saves the enable flags after the user comes back from
     * Settings.
     */
    @Override
    public void onResume() {
        super.onResume();

        isPwdVisible = false;
        ChannelConnectActivity.getInstance().getSupportActionBar().hide();
        ChannelConnectActivity.getInstance().isHomeElasticDataDownloaded = false;
        clearLoginFields();


        if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_DEVICE_SECURITY")) {
            verifyDeviceScreenLockEnabled(new DeviceSecurityListener() {
                @Override
                public void onAuthenticationSuccess(boolean isSuccess, int errorCode, CharSequence errString) {
                    // A successful check records that a lock exists and hides the setup row;
                    // isDeviceSecurityEnable is turned on only when the user ticked the setup box
                    // before leaving.
                    if (isSuccess) {
                        if (isSetUpTouchClicked) {
                            CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", true);
                        }
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceLockSetupEnabled", true);
                        ll_setup_touchid.setVisibility(View.GONE);
                    }
                    if (isSetUpTouchClicked) {
                        isSetUpTouchClicked = false;
                    }
                }

                @Override
                public void onBiometricError(int errorCode) {
                    try {
                        // Codes 11 and 12 without a PIN or pattern, or code 1, show the setup row
                        // unticked; any other code is treated like success. The finally clause
                        // clears isSetUpTouchClicked whichever branch ran or threw.
                        if ((errorCode == 11 || errorCode == 12) && !DeviceSecurityUtils.getInstance().checkPatternOrPinExistence()) {
                            ll_setup_touchid.setVisibility(View.VISIBLE);
                            chk_setup_touch.setChecked(false);
                        } else if (errorCode == 1) {
                            ll_setup_touchid.setVisibility(View.VISIBLE);
                            chk_setup_touch.setChecked(false);
                        } else {
                            if (isSetUpTouchClicked) {
                                CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", true);
                            }
                            CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceLockSetupEnabled", true);
                            ll_setup_touchid.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (isSetUpTouchClicked) {
                            isSetUpTouchClicked = false;
                        }
                    }
                }
            });
        }
    }

    //verify if the user device support security validation using Biomentrics or pin/Pattern
    private void verifyDeviceScreenLockEnabled(DeviceSecurityListener listener) {

        // init is called before every checkBiometricExistence in this fragment; false matches the
        // setup-box check, while the sign-in prompt passes true.
        DeviceSecurityUtils.getInstance().init(getActivity());
        DeviceSecurityUtils.getInstance().checkBiometricExistence(getActivity(), false, listener);
    }

    /**
     * Removes the three cart keys from this fragment's arguments once movetoHomeFragment has
     * copied them to the home fragment, so the next move home takes the plain path.
     */
    public void clearCartBundle() {

        Bundle bundleCart = getArguments();
        if (bundleCart != null) {
            try {
                if (bundleCart.containsKey("FROM_CART")) {
                    bundleCart.remove("FROM_CART");
                }
                if (bundleCart.containsKey("PICK_LIST_JSON")) {
                    bundleCart.remove("PICK_LIST_JSON");
                }
                if (bundleCart.containsKey("IS_FROM_WITHOUT_LOGIN_CART")) {
                    bundleCart.remove("IS_FROM_WITHOUT_LOGIN_CART");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handle SSO login failure
     * failure types - TGT_ERROR/ST_ERROR/SSO_ERROR
     *
     * @param meta
     * @param errorType
     */
    private void handleSSOLoginFailure(String meta, int errorType) {
        // Three cases: a meta whose first app message has a short description shows it under the
        // password field; any other meta, or none, shows the centre message chosen by errorType.
        // All cases outline both fields in red, using the half-border pair when the eye button is
        // present.
        try {
            if (meta != null) {
                // Gson parses the meta JSON back into Meta; an errorType other than the three
                // codes leaves the centre text unchanged but still shows it.
                Meta meta_ = new Gson().fromJson(meta, Meta.class);

                if (meta_ != null && meta_.getAppMessages() != null && meta_.getAppMessages().size() > 0
                        && ((AppMessage) meta_.getAppMessages().get(0)).getShortDesc() != null) {
                    txtErrorMessage.setVisibility(View.GONE);
                    txtendErrorMessage.setVisibility(View.VISIBLE);
                    txtendErrorMessage.setText(((AppMessage) meta_.getAppMessages().get(0)).getShortDesc());
                    edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                    if (!pwdCanView)
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                    else {
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_right));
                        tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_left));
                    }
                } else {
                    txtErrorMessage.setVisibility(View.GONE);
                    txtendErrorMessage.setVisibility(View.GONE);
                    txtcenterErrorMessage.setVisibility(View.VISIBLE);
                    if (errorType == TGT_ERROR) {
                        txtcenterErrorMessage.setText(R.string.Login_error);
                    } else if (errorType == ST_ERROR) {
                        txtcenterErrorMessage.setText(R.string.ST_ERROR);
                    } else if (errorType == SSO_ERROR) {
                        txtcenterErrorMessage.setText(R.string.SSO_ERROR);
                    }
                    edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                    if (!pwdCanView)
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                    else {
                        edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_right));
                        tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_left));
                    }

                }
            } else {
                txtErrorMessage.setVisibility(View.GONE);
                txtendErrorMessage.setVisibility(View.GONE);
                txtcenterErrorMessage.setVisibility(View.VISIBLE);
                if (errorType == TGT_ERROR) {
                    txtcenterErrorMessage.setText(R.string.Login_error);
                } else if (errorType == ST_ERROR) {
                    txtcenterErrorMessage.setText(R.string.ST_ERROR);
                } else if (errorType == SSO_ERROR) {
                    txtcenterErrorMessage.setText(R.string.SSO_ERROR);
                }
                edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                if (!pwdCanView)
                    edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                else {
                    edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_right));
                    tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_left));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle login failure
     *
     * @param meta
     */
    public void handleLoginFailure(String meta) {
        // Same pattern as the SSO handler but with a single fallback text, Login_error. Gson
        // returns null for a null string, so a missing meta also ends in the fallback branch.
        try {
            Meta meta_ = new Gson().fromJson(meta, Meta.class);

            if (meta_ != null && meta_.getAppMessages() != null && meta_.getAppMessages().size() > 0
                    && ((AppMessage) meta_.getAppMessages().get(0)).getShortDesc() != null) {
                txtErrorMessage.setVisibility(View.GONE);
                txtendErrorMessage.setVisibility(View.VISIBLE);
                txtendErrorMessage.setText(((AppMessage) meta_.getAppMessages().get(0)).getShortDesc());
                edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                if (!pwdCanView)
                    edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                else {
                    edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_right));
                    tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_left));
                }
            } else {
                txtErrorMessage.setVisibility(View.GONE);
                txtendErrorMessage.setVisibility(View.GONE);
                txtcenterErrorMessage.setVisibility(View.VISIBLE);
                txtcenterErrorMessage.setText(R.string.Login_error);
                edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                if (!pwdCanView)
                    edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
                else {
                    edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_right));
                    tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_left));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the existing dialog when the field is set, so repeated calls show one dialog. The
     * message is the localized loading text, or the English fallback when that is null. Nothing
     * happens for a null activity, and the dialog is not shown while the activity is finishing.
     */
    public void showProgressDialog(Activity act) {
        if (act == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(act);
        }
        String loadingplswait = LocalizationCommonMessages
                .getInstance().getLocalised_loadingplswait_text();
        if (loadingplswait == null) {
            progressDialog.setMessage("Loading Please wait...");
        } else {
            progressDialog.setMessage(loadingplswait);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (!act.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Parses the first element of the items JSON array into userSessionInfo, stores the display
     * name, locale, tenant and device id, and continues with retrieveAppProperties. Any exception
     * here is logged and the chain stops.
     */
    public void handleLoginSuccess(String items) {

        try {

            ChannelConnectActivity.getInstance().getSupportActionBar().hide();


            ChannelConnectActivity.getInstance().setDrawerLockMode(NavigationMenuHelper.getInstance().mDrawerLayout, DrawerLayout.LOCK_MODE_UNLOCKED, NavigationMenuHelper.getInstance().leftNavView);
            clearLoginFields();
            txtErrorMessage.setVisibility(View.GONE);
            txtendErrorMessage.setVisibility(View.GONE);
            String usr = items;

            JSONArray user = new JSONArray(usr);

            JSONObject usersession = user.getJSONObject(0);

            String userresponse = usersession.toString();
            // Gson maps the first element to UserSessionInfo; fields absent from the JSON stay
            // null, which the null checks below allow for.
            userSessionInfo = new Gson().fromJson(userresponse, UserSessionInfo.class);

            /*****************************************************
             * saving the user information in the preferences
             *****************************************************/
            if (userSessionInfo != null && userSessionInfo.getUserProfile() != null) {
                // The name is first name, a space and last name, trimmed: first name Ann with no
                // last name gives Ann, and two null names give an empty string.
                StringBuilder name = new StringBuilder();
                if (userSessionInfo.getUserProfile().getFirstName() != null) {
                    name.append(userSessionInfo.getUserProfile().getFirstName() + " ");
                }
                if (userSessionInfo.getUserProfile().getLastName() != null) {
                    name.append(userSessionInfo.getUserProfile().getLastName());
                }
                CommonUtilities.getInstance().saveIntenalNameForApp(ChannelConnectActivity.getInstance(), (name.toString()).trim());
            }
            // The local store of labels, messages and catalogs keys its rows by the user's locale and tenant.
            if (userSessionInfo != null && userSessionInfo.getLocale() != null) {
                CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "LANG_CODE", userSessionInfo.getLocale().getLanguageCode());
                CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "COUNTRY_CODE", userSessionInfo.getLocale().getCountryCode());
            }
            if (userSessionInfo != null && userSessionInfo.getTenant() != null) {
                CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "TENANT_ID", "" + userSessionInfo.getTenant().getTenantId());
            }

            CommonUtilities.getInstance().savePreference(
                    ChannelConnectActivity.getInstance(), "DEVICE_UUID", ChannelConnectActivity.deviceUUID);

            // The next step receives the session explicitly; retrieveAppProperties passes it on to
            // checkPasswordNMove.
            retrieveAppProperties(userSessionInfo);

        } catch (Exception e) {
            Log.e(LoginFragment.class + "", "Excception:" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Decides the step after app properties. With showMFAInUser and enableMFA both YES and the
     * user's mfaOptIn YES or Y, in any case, an OTP is requested. Otherwise, with
     * enablePasswordPolicy YES, the server's password-policy check runs; without it the app data
     * downloads at once.
     */
    public void checkPasswordNMove(UserSessionInfo userSessionInfo) {
        String showMFA = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(getActivity(), "showMFAInUser");
        String enableMFA = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(getActivity(), "enableMFA");
        boolean isMFAVisible = false;
        boolean isMFADefault = false;
        boolean isMFAEnabled = false;

        if (showMFA != null && showMFA.equalsIgnoreCase("YES") && enableMFA != null && enableMFA.equalsIgnoreCase("YES")) {

            isMFAVisible = true;
            isMFAEnabled = true;
        }

        if (userSessionInfo != null && userSessionInfo.getUserProfile() != null && userSessionInfo.getUserProfile().getMfaOptIn() != null) {
            String mfaOPTIn = userSessionInfo.getUserProfile().getMfaOptIn();
            if (mfaOPTIn.equalsIgnoreCase("YES") || mfaOPTIn.equalsIgnoreCase("Y")) {
                isMFADefault = true;
            }
        }

        if (isMFAVisible && isMFAEnabled && isMFADefault) {

            retrieveOTP();
        } else {

            String isPWDPolicyEnabled = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(getActivity(), "enablePasswordPolicy");
            if (isPWDPolicyEnabled != null && isPWDPolicyEnabled.equalsIgnoreCase("YES")) {
                AsyncTaskListener listener = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        // The change-password screen opens only when the policy is Y and either
                        // expired or change-required is Y, compared ignoring case; for policy Y,
                        // expired N and change-required y it opens. An unusable response or any
                        // exception continues to downloadAppData.
                        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                            try {
                                String items = new Gson().toJson(mizeResponse.getItems().get(0));
                                UserSessionInfo userSession = new Gson().fromJson(items, UserSessionInfo.class);
                                if (userSession != null && userSession.getPasswordPolicy() != null && userSession.getPasswordPolicy().equalsIgnoreCase("Y") &&
                                        (userSession.getPasswordExpired() != null && userSession.getPasswordExpired().equalsIgnoreCase("Y") ||
                                                userSession.getPasswordChangeRequired() != null && userSession.getPasswordChangeRequired().equalsIgnoreCase("Y"))) {
                                    Intent profileintent = new Intent(ChannelConnectActivity.getInstance(), ChangePasswordActivity.class);
                                    profileintent.putExtra("profile_key", "Change Password");
                                    // Request code 403 comes back in onActivityResult, which
                                    // continues to downloadAppData only on RESULT_OK.
                                    startActivityForResult(profileintent, 403);

                                } else {

                                    downloadAppData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                downloadAppData();
                            }
                        } else {
                            downloadAppData();
                        }

                    }

                    @Override
                    public void OnTaskInProgress(int percentage) {
                    }
                };
                Bundle params = new Bundle();
                // The verify path comes from serviceProps when it has pwdPolicyVerify, else the
                // literal path below.
                if (serviceProps != null && serviceProps.containsKey("pwdPolicyVerify")) {
                    params.putString("URL", serviceProps.getProperty("pwdPolicyVerify"));
                } else {

                    params.putString("URL", "/user/passwordPolicy/verify");
                }

                params.putString("REQUEST_TYPE", "GET");
                new GenericAsyncTask((AppCompatActivity) getActivity(), params, listener, false).execute();

            } else {
                downloadAppData();
            }
        }

    }

    /**
     * Method to call the generic download layer
     */
    protected void downloadAppData() {

        // Final step before home: saves the user, stores the current privilege list as the ROLESET
        // role set, and downloads the app data either in LoadingAppDataActivity, request 11111, or
        // here with a spinner. Copying into a HashSet drops duplicate privileges.
        CommonUtilities.hasLoggedInValue = false;
        CommonUtilities.getInstance().saveUserInfo(ChannelConnectActivity.getInstance(), userSessionInfo);
        Set<String> scanViews = new HashSet<String>(CommonUtilities.getInstance().accessablePrivilegesList);

        AccessControlManager.getInstance().saveRolePreference(ChannelConnectActivity.getInstance(), "ROLESET", scanViews);

        if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(),
                "LOADING_INTERMEDIATE_SCREEN")) {
            Intent intent = new Intent(getActivity(), LoadingAppDataActivity.class);
            // Request 11111 returns in onActivityResult, which opens home whatever the result
            // code.
            startActivityForResult(intent, 11111);

        } else {
            // The old spinner is closed before the field is replaced, so no dialog is left showing
            // without a reference.
            closeProgressDialog();
            progressDialog = ChannelConnectActivity.getInstance().setUIForProgressDialog();
            if (progressDialog != null
                    && !ChannelConnectActivity.getInstance().isFinishing()) {
                progressDialog.show();
            }

            // This is to intialize the receiver data
            ResultReceiver receiver = new ResultReceiver(
                    new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode,
                                               Bundle resultData) {

                    super.onReceiveResult(resultCode, resultData);

                    if (resultData != null) {
                        if (resultData
                                .containsKey("intent_service_result")) {
                            resultData.getString("intent_service_result");


                        }
                        if (resultData.containsKey("REQUEST_NAME")
                                && resultData.getString("REQUEST_NAME") != null) {
                            progressDialog.setMessage("Downloading " + resultData.getString("REQUEST_NAME") + "...");
                        }
                        /**
                         * Here counter is the number of downloads still running in parallel.
                         * When the counter is reduced to 0 will stop the progress dialog
                         */
                        int counter = resultData.getInt("waitingIntentCount");
                        // At zero the spinner is closed, labels are marked loaded, home opens and
                        // the common localized text is fetched; request 11111 in onActivityResult
                        // ends the same way.
                        if (counter == 0) {
                            // This is to dismiss the dialog once it has been
                            // created.
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ChannelConnectActivity.getInstance().isLocalLabelsLoaded = true;
                            movetoHomeFragment();

                            ChannelConnectActivity.getInstance().getAllCommonLocalizedText();
                        }
                    }
                }
            };


            AppDataHolder.downloadCompleteAppCache(ChannelConnectActivity.getInstance(), receiver);

        }

    }

    /**
     * Schedules a one-shot broadcast to SessionTimeoutReceiver before the session ends: maxAge
     * 3600 and minimum 300 give 3300 seconds, so the alarm fires at now plus 3,300,000 ms. A
     * difference of zero or less sets no alarm, and a non-numeric value throws
     * NumberFormatException to the caller.
     */
    private void initiateSessionTimer(String maxAge, String minimumSessionTimeInSeconds) {
        AlarmManager alarmManager;
        PendingIntent pendingIntent;


        long timeoutDiffInSeconds = Long.parseLong(maxAge) - Long.parseLong(minimumSessionTimeInSeconds);
        long timeoutDiffInMilliSeconds = timeoutDiffInSeconds * 1000;
        if (timeoutDiffInMilliSeconds > 0) {
            Intent intent = new Intent(getActivity(), SessionTimeoutReceiver.class);

            // Request code 0 with FLAG_ONE_SHOT; FLAG_IMMUTABLE states the mutability that recent
            // Android versions demand for pending intents.
            pendingIntent = PendingIntent.getBroadcast(ChannelConnectActivity.getInstance(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            // RTC_WAKEUP uses wall-clock time and wakes the device; setExact asks for delivery at
            // that moment rather than at a batched time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + (timeoutDiffInMilliSeconds), pendingIntent);
        }

    }

    /**
     * Fetches app properties; on SUCCESS they are saved first because getSessionTime reads them
     * from AppPropertiesHolder, then the session timer and the password or MFA step run. Any other
     * status shows the server messages; a response missing meta or status does nothing further.
     */
    public void retrieveAppProperties(final UserSessionInfo userSessionInfo) {

        AppPropertiesTaskListener listener = new AppPropertiesTaskListener() {
            @Override
            public void onRetrieveAppProperties(MizeResponse response) {
                if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null) {
                    if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        saveAppProperties(response);

                        getSessionTime();
                        checkPasswordNMove(userSessionInfo);

                    } else {
                        handleAppPropertiesFailure(response.getMeta());
                    }
                }
            }
        };
        AppPropertiesTask retrieveAppPropertiesTask = new AppPropertiesTask(listener);
        retrieveAppPropertiesTask.getAppProperties(ChannelConnectActivity.getInstance(), null);

    }

    /**
     * Shows the spinner, keeps it in a local variable and requests /sessionTime.
     * checkPasswordNMove may replace the progressDialog field before this returns, so the callback
     * closes the dialog it opened. On SUCCESS it stores the first item and, when
     * displaySessionTimeout is YES and both limits are present, starts the timeout alarm.
     */
    protected void getSessionTime() {
        showProgressDialog(getActivity());
        final ProgressDialog sessionTimeDialog = progressDialog;
        Bundle params = new Bundle();
        params.putString("URL", "/sessionTime");
        params.putString("REQUEST_TYPE", "GET");

        GenericAsyncTask async = new GenericAsyncTask(ChannelConnectActivity.getInstance(), params, new AsyncTaskListener() {


            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                try {
                    if (sessionTimeDialog != null && sessionTimeDialog.isShowing()) {
                        sessionTimeDialog.dismiss();
                    }
                    if (mizeResponse != null && mizeResponse.getMeta() != null
                            && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        sessiontimeResp = mizeResponse.getItems().get(0).toString();
                        if (AppPropertiesHolder.getInstance().getAppProperties() != null
                                && AppPropertiesHolder.getInstance().getAppProperties().getClientProperties() != null
                                && AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getDisplaySessionTimeout() != null
                                && AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getMinimumSessionTimeInSeconds() != null
                                && AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getSessionMaxAge() != null
                                && AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getDisplaySessionTimeout().equalsIgnoreCase("YES")) {

                            initiateSessionTimer(AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getSessionMaxAge(), AppPropertiesHolder.getInstance().getAppProperties().getClientProperties().getMinimumSessionTimeInSeconds());
                        }
                    }

                } catch (Exception e) {
                    // A failed number parse in initiateSessionTimer is caught here and only
                    // printed.
                    e.printStackTrace();
                }

            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }
        });
        async.execute();


    }

    /**
     * Opens the home fragment. If the arguments carry IS_FROM_WITHOUT_LOGIN_CART true, the cart
     * flag and pick-list JSON are copied into a new bundle on the home fragment before the move
     * and the keys are then removed; an exception on that path falls back to a plain move. The
     * spinner is closed last on every path.
     */
    public void movetoHomeFragment() {

        ChannelConnectActivity.getInstance().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        Bundle bundleCart = getArguments();
        if (bundleCart != null) {
            if (bundleCart.containsKey("IS_FROM_WITHOUT_LOGIN_CART") && bundleCart.getBoolean("IS_FROM_WITHOUT_LOGIN_CART")) {

                try {

                    boolean fromCart = bundleCart.getBoolean("FROM_CART");
                    String pickList_json = bundleCart.getString("PICK_LIST_JSON");
                    boolean isFromWithoutLoginCart = bundleCart.getBoolean("IS_FROM_WITHOUT_LOGIN_CART");

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FROM_CART", fromCart);
                    bundle.putString("PICK_LIST_JSON", pickList_json);
                    bundle.putBoolean("IS_FROM_WITHOUT_LOGIN_CART", isFromWithoutLoginCart);
                    Fragment assetList = ChannelConnectActivity.getInstance().getHomeFragment();
                    assetList.setArguments(bundle);
                    ChannelConnectActivity.getInstance().moveToFragment(assetList, 1);
                    clearCartBundle();

                } catch (Exception e) {
                    e.printStackTrace();
                    Fragment fragment = ChannelConnectActivity.getInstance().getHomeFragment();
                    ChannelConnectActivity.getInstance().moveToFragment(fragment);
                }

            } else {
                Fragment fragment = ChannelConnectActivity.getInstance().getHomeFragment();
                ChannelConnectActivity.getInstance().moveToFragment(fragment);
            }
        } else {
            Fragment fragment = ChannelConnectActivity.getInstance().getHomeFragment();
            ChannelConnectActivity.getInstance().moveToFragment(fragment);
        }
        closeProgressDialog();
    }

    /**
     * Stores the first item of the app-properties response three ways: enableAlerts in
     * CommonUtilities, the parsed AppProperties in AppPropertiesHolder and the raw JSON as the
     * app_properties preference. An empty list stores nothing.
     */
    public void saveAppProperties(MizeResponse response) {
        if (response != null && response.getItems() != null) {
            String items = new Gson().toJson(response.getItems());
            if (items != null) {
                try {
                    JSONArray resultSet = new JSONArray(items);
                    if (resultSet.length() > 0) {
                        JSONObject jsonObject = resultSet.getJSONObject(0);

                        if (jsonObject != null && getEnableAlerts(jsonObject) != null) {
                            CommonUtilities.getInstance().alertsEnabled = getEnableAlerts(jsonObject);
                        }

                        AppProperties appProperties = new Gson().fromJson(jsonObject.toString(), AppProperties.class);
                        AppPropertiesHolder.getInstance().setAppProperties(appProperties);

                        if (jsonObject != null)
                            CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "app_properties", jsonObject.toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns clientProperties.enableAlerts as a string, so an object whose clientProperties holds
     * enableAlerts YES gives YES. org.json's getJSONObject and getString throw when a key is
     * absent, so a missing object or key returns null through the catch.
     */
    private String getEnableAlerts(JSONObject jsonObject) {
        try {
            if (jsonObject.getJSONObject("clientProperties") != null && jsonObject.getJSONObject("clientProperties").getString("enableAlerts") != null) {
                return jsonObject.getJSONObject("clientProperties").getString("enableAlerts");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Joins the short descriptions of all app messages, each followed by a newline, so messages A
     * and B give A, newline, B, newline, and shows them in one info dialog; a meta without
     * messages shows nothing.
     */
    public void handleAppPropertiesFailure(ResponseMeta meta) {
        if (meta != null && meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
            String shortMsgs = "";
            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                String shortMsg = ((AppMessage) meta.getAppMessages().get(i)).getShortDesc();
                shortMsgs += shortMsg + "\n";
            }
            CommonUtilities.getInstance().showDialog(getActivity(), null, ChannelConnectActivity.getInstance().getString(R.string.info), shortMsgs, ChannelConnectActivity.getInstance().getString(R.string.ok));
        }
    }

    /**
     * Completes an SSO sign-in: parses the single user object, keeps it as userSessionInfo, saves
     * it, stores roles and device id and goes straight to downloadAppData, without the
     * app-properties, session-time or MFA steps of handleLoginSuccess.
     */
    private void handleSSOLoginSuccess(String items) {

        try {

            clearLoginFields();
            txtErrorMessage.setVisibility(View.GONE);
            txtendErrorMessage.setVisibility(View.GONE);

            /*****************************************************
             * saving the user information in the preferences
             *****************************************************/
            CommonUtilities.hasLoggedInValue = false;

            String userresponse = items;

            SSOUserSessionInfo sSOuserSessionInfo = new Gson().fromJson(userresponse, SSOUserSessionInfo.class);
            // SSOUserSessionInfo is assignable to the UserSessionInfo field, so later steps such
            // as downloadAppData read it like a normal session.
            userSessionInfo = sSOuserSessionInfo;

            CommonUtilities.getInstance().saveSSOUserInfo(ChannelConnectActivity.getInstance(), sSOuserSessionInfo);

            Set<String> scanViews = new HashSet<String>(CommonUtilities.getInstance().accessablePrivilegesList);

            AccessControlManager.getInstance().saveRolePreference(ChannelConnectActivity.getInstance(), "ROLESET", scanViews);

            CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "DEVICE_UUID", ChannelConnectActivity.deviceUUID);

            downloadAppData();

        } catch (Exception e) {
            Log.e(LoginFragment.class + "", "Excception:" + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void onDateFormatTaskStarted() {

    }

    /**
     * Routes the date-format result by status; the items are serialised back to JSON before the
     * status is read, and a null response does nothing.
     */
    @Override
    public void OnDateFormatTaskCompleted(MizeResponse response) {
        String items = null;

        if (response != null) {
            items = new Gson().toJson(response.getItems());
            if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                handleDateFormatSuccess(items);

            } else {
                handleDateFormatFailure(items);
            }
        }

    }

    /**
     * Marks both fields red and shows Login_error under the password, then still opens the home
     * fragment.
     */
    private void handleDateFormatFailure(String items) {

        edEmail.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
        if (!pwdCanView)
            edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border));
        else {
            edPassword.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_right));
            tv_show_password.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.whitebg_shawdow_red_border_except_left));
        }
        txtendErrorMessage.setText(ChannelConnectActivity.getInstance().getString(R.string.Login_error));
        txtendErrorMessage.setVisibility(View.VISIBLE);
        movetoHomeFragment();
    }

    /**
     * Parses the items JSON array into DateFormat objects and saves them as DATE_FORMATS; the move
     * home is skipped when FEATURE_PUSH_NOTIFICATION is on.
     */
    private void handleDateFormatSuccess(String items) {

        DateFormat[] dateFormats = null;
        if (items != null) {
            Gson gson = new Gson();
            dateFormats = gson.fromJson(items, DateFormat[].class);

        }
        if (dateFormats != null) {
            ArrayList<DateFormat> dateFormatsList = new ArrayList<>();
            for (int i = 0; i < dateFormats.length; i++) {
                dateFormatsList.add(dateFormats[i]);
            }
            CommonUtilities.getInstance().saveDatePreference(ChannelConnectActivity.getInstance(), "DATE_FORMATS", dateFormatsList);
        }
        if (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
                "FEATURE_PUSH_NOTIFICATION")) {
            movetoHomeFragment();
        }

    }


    /**
     * LoginTask's result. On SUCCESS with device security, the enable dialog appears only if the
     * user has not chosen Never, security is not yet enabled and a device lock exists; otherwise
     * the login continues directly. A failed status passes the serialised meta to
     * handleLoginFailure, and a null response shows the ST_ERROR text in a dialog.
     */
    @Override
    public void onDoSignInTask(MizeResponse signInResponse) {
        Gson gson = new Gson();
        String items;
        String metaString;
        if (signInResponse != null) {

            items = gson.toJson(signInResponse.getItems());
            ResponseMeta meta = signInResponse.getMeta();
            if (meta.getStatus().equalsIgnoreCase("SUCCESS")) {
                if (AccessControlManager.getInstance().isFeatureIncluded(getActivity(), "ENABLE_DEVICE_SECURITY") && !CommonUtilities.getInstance().getDevicePreferenceFlag(getActivity(), "isEnableBiometricPrompt") && !CommonUtilities.getInstance().getDevicePreferenceFlag(getActivity(), "isDeviceSecurityEnable")
                        && CommonUtilities.getInstance().getDevicePreferenceFlag(getActivity(), "isDeviceLockSetupEnabled")) {
                    showDeviceSecurityConfirmationDialogAndProceed(items);
                } else {
                    //set the application data
                    handleLoginSuccess(items);
                }

            } else {
                //login failed
                metaString = gson.toJson(meta);
                handleLoginFailure(metaString);
            }
        } else {
            CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), "", "Info", ChannelConnectActivity.getInstance().getResources().getString(R.string.ST_ERROR), "ok");
        }
    }


    //Logs in with the credentials saved on the device
    private void proceedToLoginWithExistingData(String devicePreferenceValues, String valueFromPreference) {
        // Replays stored credentials through proceedWithLogin. The trim is only used for the blank
        // check; the values are passed untouched, so a password with surrounding spaces stays as
        // stored.
        if (devicePreferenceValues != null && !devicePreferenceValues.trim().isEmpty() && valueFromPreference != null && !valueFromPreference.trim().isEmpty()) {
            proceedWithLogin(devicePreferenceValues, valueFromPreference);
        }

    }

    /**
     * Offers device-lock sign-in after a successful login. The dialog cannot be cancelled, so one
     * of the three buttons must be pressed, and each continues with handleLoginSuccess: Ask me
     * later leaves the feature off so the offer returns next time, Never also sets
     * isEnableBiometricPrompt so onDoSignInTask stops offering, and Enable turns it on.
     */
    private void showDeviceSecurityConfirmationDialogAndProceed(final String items) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = null;

        // Versions above M, API 23, use the fingerprint layout; older ones use the layout without
        // fingerprint.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            layout = inflater.inflate(R.layout.fingerprint_confimration_view, null);
        } else {
            layout = inflater.inflate(R.layout.no_fingerprint_confimration_view, null);
        }


        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_subtitle = (TextView) layout.findViewById(R.id.tv_subtitle);
        TextView tv_description = (TextView) layout.findViewById(R.id.tv_description);

        tv_title.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.locale_enable_fingerprint_title, R.string.enable_fingerprint_title));
        tv_subtitle.setText(LocalizationHelper.getInstance().getLocaleMessage(getActivity().getResources().getString(R.string.local_msg_enable_fingerprint_subtitle), getActivity().getResources().getString(R.string.enable_fingerprint_subtitle)));
        tv_description.setText(LocalizationHelper.getInstance().getLocaleMessage(getActivity().getResources().getString(R.string.locale_msg_enable_fingerprint_description), getActivity().getResources().getString(R.string.enable_fingerprint_description)));

        dialog.setView(layout);
        //add buttons to dialog
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.locale_ask_me_later, R.string.ask_me_later),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", false);
                        handleLoginSuccess(items);
                        dialog.dismiss();
                    }

                });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.locale_btn_never, R.string.btn_never),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", false);
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isEnableBiometricPrompt", true);
                        handleLoginSuccess(items);
                        dialog.dismiss();
                    }

                });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.locale_enable, R.string.enable),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", true);
                        handleLoginSuccess(items);
                        dialog.dismiss();
                    }

                });
        dialog.show();
    }

    /***
     *
     * @param userId
     */
    protected void getLocaleList(final String userId) {
        // Fetches the locale list and, on SUCCESS with items, stores the serialised items under
        // userId in the localization data source; other outcomes store nothing.
        AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                if (mizeResponse != null) {
                    Gson gson = new Gson();
                    String items;
                    String metaString;
                    if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (mizeResponse.getItems() != null) {

                            items = gson.toJson(mizeResponse.getItems());
                            saveUserLocales(userId, items);
                        } else {
                            metaString = gson.toJson(mizeResponse.getMeta());
                        }
                    }
                }
            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }
        };

        // Runs on MizeAsyncTask's thread pool with null parameters.
        GetLocaleListAsyncTaskPost mAsync_get_localelist = new GetLocaleListAsyncTaskPost(ChannelConnectActivity.getInstance(), null, listener);
        mAsync_get_localelist.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    private void saveUserLocales(String userName, String userResponse) {
        LocalizationHelper localizationHelper = LocalizationHelper.getInstance();
        localizationHelper.datasource.setUserLocales(userName, userResponse);
    }

    /**
     * Parses a user JSON object and returns its id.
     */
    public String getUserId(String userObjectStr) {
        Gson gson = new Gson();
        UserSessionInfo userSessionInfo = gson.fromJson(userObjectStr, UserSessionInfo.class);
        return userSessionInfo.getId();
    }

    /******************************************************
     * Method defination: To move to the given fragment.
     ******************************************************/
    public void moveToFragment(Fragment fragment) {
        // Moves through NavigationHandler into content_frame using this fragment's manager; any
        // exception is printed and the current screen stays.
        try {
            // Get the handler instance
            NavigationHandler navigationHandler = NavigationHandler
                    .getInstance();
            // Begining the fragment transaction
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();

            // Navigate from one Fragment to Another
            navigationHandler.navigateToFragment(R.id.content_frame, getFragmentManager(),
                    fragmentTransaction, fragment);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new HomeFragment on each call after setting standard navigation mode.
     */
    public HomeFragment getHomeFragment() {
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        return new HomeFragment();
    }

    /**
     * Always builds a new spinner on the activity and stores it, unlike the overload that reuses
     * the field; the SSO chain shows it when its first task starts.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(
                ChannelConnectActivity.getInstance());
        progressDialog.setMessage("Loading Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the spinner the field currently holds, if it is showing; the field keeps its
     * reference.
     */
    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

    /**
     * Reads one key from a properties file in assets; the stream is closed by try-with-resources,
     * and a failed read leaves the Properties empty so the result is null, as it is for an absent
     * key.
     */
    private String getURLFromProperties(String filename, String key, Context context) {
        Properties properties = new Properties();
        String service = null;
        try {
            try (InputStream in = context.getAssets().open(filename)) {
                properties.load(in);
            }
        } catch (IOException ex) {
        }
        service = properties.getProperty(key);
        return service;
    }

    /**
     * Handles four request codes in separate if blocks: 1001 from the SSO web page, 11111 from
     * LoadingAppDataActivity, 403 from ChangePasswordActivity and 1 from the device-credential
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {

            // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. On OK the SAML response and relay
            // state from the result's response bundle are posted to the OpenID or SAML sign-in
            // path from channelconnect_services.properties.
            if (resultCode == -1) {

                Bundle mBundle = new Bundle();
                mBundle.putString("deviceUID", CommonUtilities.getDeviceUID(ChannelConnectActivity.getInstance()));
                mBundle.putString("deviceOS", "Android");
                mBundle.putString("deviceName", Build.MODEL);
                mBundle.putBoolean("isOpenIdSelected", isOpenIdSelected);
                mBundle.putBoolean("isSAMLSelected", isSAMLSelected);

                Properties samlProprties = CommonUtilities.getInstance().getServiceProperties(ChannelConnectActivity.getInstance(), "channelconnect_services.properties");

                // isOpenIdSelected alone picks the path; the SAML path is used whenever it is
                // false.
                String url = isOpenIdSelected ? samlProprties.getProperty("openid_signin") : samlProprties.getProperty("samlid_signin");
                String samlIdLoginUrl = CommonUtilities.getInstance().getBaseURL(ChannelConnectActivity.getInstance()) + url;
                // SamlLoginAsync gets the device bundle built above and reports through
                // onSamlLoginSuccess or onSamlLoginFailure; each failure branch shows the form
                // again.
                new SamlLoginAsync(getContext(), samlIdLoginUrl, data.getBundleExtra("response").getString("samlResponse"), data.getBundleExtra("response").getString("relayState"), new SamlLoginListener() {
                    @Override
                    public void onSamlLoginSuccess(String cookie, String returnUrl) {

                        isOpenIdSelected = false;
                        isSAMLSelected = false;

                        System.out.println("CC# cookie received : " + (cookie != null && !cookie.isEmpty()));

                        if (cookie != null && !cookie.isEmpty()) {
                            // A session cookie with an empty value, the literal compared here,
                            // means the server rejected the sign-in, so the form is shown again.
                            if (cookie.equalsIgnoreCase("PLAY_SESSION=;")) {
                                //Authentication Fail
                                Log.d("SAMIL Respo 141", "Authentication Failed, Please Login Again...");
                                layout_login_background.setVisibility(View.VISIBLE);
                            } else {


                                // The stored value always carries the header name: a cookie
                                // without it gets Cookie and a space in front.
                                if (!cookie.contains("Cookie:")) {
                                    cookie = "Cookie: " + cookie;
                                }

                                //Authentication Success
                                SharedPreferences sharedPreferences = ChannelConnectActivity.getInstance().getSharedPreferences("USER_PREF", 0);
                                // The cookie is saved as app_cookie in USER_PREF with commit, so
                                // it is written before retrieveUserDetails starts; a later online
                                // password login clears it with the rest of USER_PREF.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("app_cookie", cookie);
                                editor.commit();

                                retrieveUserDetails();
                            }
                        } else {
                            Log.d("SAMIL Respo 150", "Authentication Failed, Please Login Again...");
                            layout_login_background.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSamlLoginFailure(String errorMsg) {
                        System.out.println("CC# saml failure : " + errorMsg);
                        layout_login_background.setVisibility(View.VISIBLE);
                    }
                }, mBundle).execute();

            } else if (resultCode == 0) {
                // A cancelled web page triggers the back link, which leaves the login screen for
                // home without signing in, downloading the app cache first when no app properties
                // are cached.
                txt_back.performClick();
            }

        }
        // Any result from the loading activity moves home; the spinner is dismissed only while the
        // host activity is neither destroyed nor finishing.
        if (requestCode == 11111) {
            try {
                ChannelConnectActivity.getInstance().isLocalLabelsLoaded = true;
                movetoHomeFragment();

                ChannelConnectActivity.getInstance().getAllCommonLocalizedText();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
        // Only a confirmed password change continues; otherwise the user stays on the login
        // screen.
        if (requestCode == 403) {

            if (resultCode == Activity.RESULT_OK) {
                downloadAppData();
            }

        }
        // The device-credential screen returns here; on OK the stored UNAME and PWD are replayed
        // through proceedWithLogin.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String devicePreferenceValues = CommonUtilities.getInstance().getDevicePreferenceValues(getActivity(), "UNAME");
                if (devicePreferenceValues != null) {
                    String valueFromPreference = CommonUtilities.getInstance().getDevicePreferenceValues(getActivity(), "PWD");
                    if (valueFromPreference != null) {

                        proceedToLoginWithExistingData(devicePreferenceValues, valueFromPreference);
                    }
                }
            }
        }
    }

    /**
     * Opens the system's confirm-credential screen when the keyguard is secure and the API level
     * is at least 21, with a localized title and an empty description; the result comes back as
     * request code 1.
     */
    private void displayKeyGaurdDialog(AppCompatActivity context) {
        if (context != null) {

            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.isKeyguardSecure()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    CharSequence feceUnlockTitle = LocalizationHelper.getInstance().getLocaleString(getActivity().getResources().getString(R.string.locale_unlock_app), getActivity().getResources().getString(R.string.unlock_app));
                    CharSequence deviceUnlockDesc = "";
                    Intent i = km.createConfirmDeviceCredentialIntent(feceUnlockTitle, deviceUnlockDesc);
                    startActivityForResult(i, 1);
                }
            }
        }

    }

    /**
     * Two-button variant that only records the choice in isDeviceSecurityEnable and does not
     * continue a login; it always uses the fingerprint layout.
     */
    public void showDeviceSecurityConfirmation() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.fingerprint_confimration_view, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_subtitle = (TextView) layout.findViewById(R.id.tv_subtitle);
        TextView tv_description = (TextView) layout.findViewById(R.id.tv_description);
        tv_title.setText(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.locale_enable_fingerprint_title, R.string.enable_fingerprint_title));
        tv_subtitle.setText(LocalizationHelper.getInstance().getLocaleMessage(getActivity().getResources().getString(R.string.local_msg_enable_fingerprint_subtitle), getActivity().getResources().getString(R.string.enable_fingerprint_subtitle)));
        tv_description.setText(LocalizationHelper.getInstance().getLocaleMessage(getActivity().getResources().getString(R.string.locale_msg_enable_fingerprint_description), getActivity().getResources().getString(R.string.enable_fingerprint_description)));
        dialog.setView(layout);
        //add buttons to dialog
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.locale_ask_me_later, R.string.ask_me_later),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", false);
                        dialog.dismiss();
                    }

                });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(), R.string.locale_enable, R.string.enable),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.getInstance().saveDevicePreference(getActivity(), "isDeviceSecurityEnable", true);
                        dialog.dismiss();
                    }

                });
        dialog.show();
    }


    /**
     * After a SAML or OpenID cookie is stored, fetches the user; on SUCCESS with items the
     * serialised list goes to handleLoginSuccess, joining the password path there. Parameters are
     * sent only with the client feature, as deviceType Mobile; otherwise the task gets null.
     */
    private void retrieveUserDetails() {
        try {
            AsyncTaskListener listener = new AsyncTaskListener() {

                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {

                    if (mizeResponse != null && mizeResponse.getMeta() != null) {
                        System.out.println("jdoe user details response:" + mizeResponse.getMeta().getStatus());
                    }
                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (mizeResponse.getItems() != null) {
                            String items = new Gson().toJson(mizeResponse.getItems());
                            handleLoginSuccess(items);
                        }
                    }

                }

                @Override
                public void OnTaskInProgress(int percentage) {

                }
            };

            Bundle params = null;
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT")) {
                params = new Bundle();
                params.putString("deviceType", "Mobile");

            }
            RetrieveUserDetailsAsyncTaskPost retrieveUserDetailsAsyncTask = new RetrieveUserDetailsAsyncTaskPost(ChannelConnectActivity.getInstance(), params, listener);
            retrieveUserDetailsAsyncTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
