/*
 * Shows one knowledge item in an in-app WebView and picks how to load it from the launch extras:
 * through a PDF viewer base URL, through the Google Docs viewer for office files, straight from
 * the app server with the stored session cookie, or on a bundled 3D page driven through a
 * JavaScript bridge. onCreate reads the launch Bundle, and the menu, favourites, feedback,
 * download and attachment flows reuse it later. A static instance lets inner listeners and other
 * screens reach the activity. When it is opened from a guided list, the previous and next buttons
 * move KCGuidedListActivity's shared position and reload the view. A status icon saves the item to
 * a named offline folder through DownloadHtmlManager, or updates or deletes copies already stored
 * in Couchbase.
 */
package com.selvimex.androidutils.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FavouritesHelper;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadHtmlManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.KCOfflineDataModel;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.JSHandler;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.attachmentandcomments.KCGlobalAttachmentAndComment;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.favourites.FavouriteListner;
import com.selvimex.offlinedataapi.OfflineDataModel;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import models.UserSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the WebViews, the action bar widgets and the per-item state as fields. The listeners built
 * in onCreate, the menu callbacks and the download dialogs therefore all read and write the same
 * values.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Main viewer for every content type except 3D. onCreate makes exactly one of webview and
     * webview3d visible.
     */
    private WebView webview;
    /**
     * Used only when the extra indexProcessType equals "3DView" (any letter case). It then loads
     * the bundled 3D page instead of the remote content.
     */
    private WebView webview3d;
    /**
     * Created only for the 3D view. Its jsLoadDocument is called once the bundled page reports
     * that it has finished loading.
     */
    JSHandler jsHandler;
    TextView text_webView_actionbar_title;
    /**
     * Launch extras from the intent. Several methods later write keys back into it
     * (SELECTED_RECORD_ID, isFrom, id, entityName), so any later read sees the updated values
     * rather than the originals.
     */
    Bundle bundle;
    /**
     * "Loading" label over the page. The WebViewClients hide it in onPageFinished; nothing shows
     * it again.
     */
    TextView txtLoading;
    /**
     * Set in onCreate and returned by getInstance. It is null until the first onCreate and
     * afterwards points at the most recently created activity.
     */
    public static WebViewActivity webviewActivity;
    int urlCount = 0;
    Button btnGotIt;
    // To accept cookie of current session
    CookieManager cookieManager;

    /**
     * Header map holding a single "Cookie" entry. It is built only when BASE_URL is present and
     * stays null otherwise; loadUrl calls pass it as extra request headers.
     */
    Map<String, String> cookieMap;

    /**
     * The session cookie read by getCookie, with any leading "Cookie: " prefix already removed.
     */
    String cookieString;
    TextView txt_back_arrow;
    ProgressBar progressimg;
    /**
     * Icon-font text view that shows the offline state. Its tag holds the status string ("0", "1"
     * or "2") that downloadOrUpdateRecordDocuments reads when tapped.
     */
    TextView downloadimg;
    public Typeface typeFace;
    private Button btn_open_child_list;
    private Button prevIcon;
    private Button nextIcon;
    /**
     * Filled by getKnowledgeItemAttachmentsAndComments after a SUCCESS response and read by
     * moveToGlobalAttachmentsAndComments. It stays null until a successful fetch.
     */
    KCGlobalAttachmentAndComment[] kcGlobalAttachmentAndCommentArray;
    RelativeLayout ll_prev_next;
    RelativeLayout ll_got_it;
    String master_Id;
    String masterEntityId;
    boolean isItFromReleaseNotes = false;
    /**
     * Set to true after folders are deleted in showDeleteDialog. While it is true, onCreate does
     * not copy the stored status into the icon's tag.
     */
    boolean isRedownloaded;
    /**
     * Offline status string. "0" shows the download icon, "1" or "Success" shows the done icon,
     * and "2" shows the warning icon. It starts from the SELECTED_KO_STATUS preference, and an
     * empty preference becomes "0".
     */
    String selected_status;
    List<String> brandlists;
    LinkedHashSet<String> hlinkedset_brands;
    /**
     * Copy of ACCESS_URL taken in onCreate. It is passed to the download flow as the page address
     * to store offline.
     */
    String weburl_offline;
    List<OfflineDataModel> offlinePagesList;
    List<KCOfflineDataModel> offlineList;
    /**
     * Record id reported by the favourites callback. onOptionsItemSelected sends it as "id" when
     * the user removes the favourite.
     */
    public String id_2;
    String type = null;
    String documentTitle;
    String documentsType;
    public DialogAdapter dialogAdapter;

    /**
     * Returns the shared static instance, not necessarily the caller's own activity; callers rely
     * on onCreate having set it.
     */
    public static WebViewActivity getInstance() {
        return webviewActivity;
    }

    /**
     * Set to true by registerInternetCheckBR. onPause checks it before unregistering, so a
     * receiver that was never registered is not unregistered.
     */
    boolean isBRRegistered;
    /**
     * On a connectivity change, and only when the FEATURE_AGCO_CLIENT feature is on, finishes the
     * activity as soon as ConnectionManager reports no internet. Both the feature lookup and the
     * action check are wrapped so that any exception is only logged.
     */
    private BroadcastReceiver internetCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AccessControlManager.getInstance().isFeatureIncluded(WebViewActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
                    try {
                        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            boolean isInternetAvailable = ConnectionManager.getInstance().isInternetAvailable(WebViewActivity.getInstance());
                            if (!isInternetAvailable) {
                                WebViewActivity.getInstance().finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing unless FEATURE_AGCO_CLIENT is on. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and that exception is caught
     * and logged here.
     */
    private void unregisterInternetCheckBR() {
        if (AccessControlManager.getInstance().isFeatureIncluded(WebViewActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
            try {
                WebViewActivity.getInstance().unregisterReceiver(internetCheckReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens for CONNECTIVITY_ACTION broadcasts only when FEATURE_AGCO_CLIENT is on, and records
     * the registration in isBRRegistered for onPause.
     */
    protected void registerInternetCheckBR() {
        if (AccessControlManager.getInstance().isFeatureIncluded(WebViewActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
            WebViewActivity.getInstance().registerReceiver(internetCheckReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isBRRegistered = true;
        }
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);

    }

    /**
     * Rebuilt after each invalidateOptionsMenu call. Returning false keeps the menu hidden, so the
     * Web Link category, the CategoryLinks origin and logged-out users get no menu at all. For
     * logged-in users the result of super is returned after the item visibility below has been
     * set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String accessUrl = bundle.getString("ACCESS_URL");
        boolean isKo = bundle.getBoolean("IS_KO", false);
        getMenuInflater().inflate(R.menu.menu_kcwebview_activity, menu);
        // change menu items (VISIBLE/INVISIBLE/CHANGE MENU TITLE)
        MenuItem attachment_menu = menu.findItem(R.id.menu_attachment_comments);
        MenuItem feedback_menu = menu.findItem(R.id.menu_feedback);
        MenuItem feedbacklist_menu = menu.findItem(R.id.menu_feedback_list);

        MenuItem favourite_menu = menu.findItem(R.id.menu_favourite);
        MenuItem unfavourite_menu = menu.findItem(R.id.menu_unfavourite);

        // The attachments item needs both the feature flag and IS_KO, and is still hidden for
        // YouTube URLs. With ACCESS_URL null the contains check is skipped and the item is shown.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "ENABLE_GLOBAL_ATTCHMENTS_COMMENTS_FOR_KO") && isKo) {
            if (accessUrl != null && accessUrl.contains("youtube.com")) {
                attachment_menu.setVisible(false);
            } else {
                attachment_menu.setVisible(true);
            }
        } else {
            attachment_menu.setVisible(false);
        }
        // Exactly one of the favourite and unfavourite items is visible, chosen by isFavorite.
        // Without the document-level favourites permission both keep their menu-resource defaults.
        if (AccessControlManager.getInstance().isAccessAllowed(this, "ENABLE_FAVOURITES_AT_DOCUMENT_LVL", null, null)) {
            if (isFavorite) {
                favourite_menu.setVisible(false);
                unfavourite_menu.setVisible(true);
            } else {
                favourite_menu.setVisible(true);
                unfavourite_menu.setVisible(false);
            }
        }
        // Each getString here runs only after its containsKey check. A key that is present with a
        // null value would still reach equalsIgnoreCase.
        if ((bundle.containsKey("Category") && bundle.getString("Category").equalsIgnoreCase("Web Link")) || (bundle.containsKey("isFrom") && bundle.getString("isFrom").equalsIgnoreCase("CategoryLinks"))) {
            return false;
        }
        // When logged out, the feedback and attachment items and the download icon are hidden as
        // well, although the menu itself is suppressed by returning false.
        if (CommonUtilities.getInstance().isLogeedin(getInstance())) {
            return super.onCreateOptionsMenu(menu);
        } else {
            feedback_menu.setVisible(false);
            feedbacklist_menu.setVisible(false);
            attachment_menu.setVisible(false);
            downloadimg.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * super is called first, but its result is ignored. The favourite actions pass
     * favouriteListner, so their outcome updates isFavorite and rebuilds the menu; unknown items
     * return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_attachment_comments) {
            moveToGlobalAttachmentsAndComments();
            return true;
        } else if (itemId == R.id.menu_feedback) {
            launchFeedBackForm();
            return true;
        } else if (itemId == R.id.menu_feedback_list) {
            launchFeedBackList();
            return true;
        } else if (itemId == R.id.menu_favourite) {
            FavouritesHelper.getInstance().doFavourite(this, bundle, favouriteListner);
            return true;
        } else if (itemId == R.id.menu_unfavourite) {
            // These keys are written into the shared launch bundle before it is handed to
            // doUnfavourite, so they stay in the bundle afterwards.
            bundle.putString("isFrom", "WebViewActivity");
            bundle.putString("id", id_2);
            FavouritesHelper.getInstance().doUnfavourite(this, bundle, favouriteListner);
            return true;
        }
        return false;
    }


    /**
     * Read by onCreateOptionsMenu: true shows the unfavourite item, false shows the favourite
     * item.
     */
    public boolean isFavorite = false;
    /**
     * Shared by the list fetch in onCreate and by the favourite and unfavourite actions. The
     * callback flag is stored inverted: a true isFavorite1 clears isFavorite and false sets it.
     * The returned id is kept in id_2, and invalidateOptionsMenu makes onCreateOptionsMenu run
     * again with the new state.
     */
    final FavouriteListner
            favouriteListner = new FavouriteListner() {
        @Override
        public void onFavourateListSuccess(HomeList[] homeLists, boolean isFavorite1, String id) {
            if (isFavorite1) {
                isFavorite = false;
            } else {
                isFavorite = true;
            }
            getInstance().id_2 = id;
            getInstance().invalidateOptionsMenu();
        }

        @Override
        public void onFailure(List<AppMessage> appMessages) {

        }

    };


    /**
     * Sets up the theme, the layout, the action bar and the guided-list buttons, then chooses a
     * loader for ACCESS_URL from SOURCE_TYPE, CONTENT_TYPE and URL substrings. It ends by fetching
     * the favourites state.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The branded theme is applied before setContentView so that it affects the layout being
        // inflated.
        setAppTheme();
        setContentView(R.layout.activity_webview_layout);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        // Assigned before the getInstance calls below; until this line getInstance would return
        // null or an older activity.
        webviewActivity = this;
        typeFace = Typeface.createFromAsset(getInstance().getAssets(), "fonts/ccmize.ttf");
        txtLoading = (TextView) findViewById(R.id.txtLoading);
        btn_open_child_list = (Button) findViewById(R.id.btn_open_child_list);
        btnGotIt = (Button) findViewById(R.id.btnGotIt);
        btn_open_child_list.setTypeface(typeFace);
        prevIcon = (Button) findViewById(R.id.prevIcon);
        prevIcon.setTypeface(typeFace);
        nextIcon = (Button) findViewById(R.id.nextIcon);
        nextIcon.setTypeface(typeFace);
        ll_prev_next = (RelativeLayout) findViewById(R.id.ll_prev_next);
        ll_got_it = (RelativeLayout) findViewById(R.id.ll_got_it);
        // Launch extras are assumed present; the calls that follow dereference bundle before the
        // null check further down.
        bundle = getIntent().getExtras();
        isItFromReleaseNotes = bundle.getBoolean("IS_IT_FROM_RELEASE_NOTES");
        master_Id = bundle.getString("master_Id");
        masterEntityId = bundle.getString("master_EntityId");
        documentsType = bundle.getString("documentTypes");
        documentTitle = bundle.getString("docTitle");


        // Custom actionbar
        ActionBar actionbar = getInstance().getSupportActionBar();
        actionbar.setCustomView(R.layout.webview_actionbar_layout);
        txt_back_arrow = (TextView) actionbar.getCustomView().findViewById(R.id.text_backarrow_Image);
        text_webView_actionbar_title = (TextView) actionbar.getCustomView().findViewById(R.id.text_webView_actionbar_title);
        // Preference value that drives the initial download icon. An empty string is treated as
        // "0", not downloaded.
        selected_status = CommonUtilities.getInstance().getPreference(getInstance(), "SELECTED_KO_STATUS");
        if (selected_status.isEmpty())
            selected_status = "0";
        downloadimg = (TextView) actionbar.getCustomView().findViewById(R.id.img_Status);
        System.out.println("STATUS--Webview =" + selected_status);
        downloadimg.setTypeface(typeFace);

        // The tag, not selected_status, is what the icon's click handler reads later.
        if (!isRedownloaded)
            downloadimg.setTag(selected_status);
        downloadimg.setVisibility(View.GONE);


        btn_open_child_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        // Initial arrow state in a guided list: position 0 hides previous, the last index hides
        // next, and any middle position keeps the layout defaults.
        if (KCGuidedListActivity.getInstance() != null && KCGuidedListActivity.getInstance().currentPosition == 0) {
            prevIcon.setVisibility(View.GONE);
            nextIcon.setVisibility(View.VISIBLE);
        } else if (KCGuidedListActivity.getInstance() != null && KCGuidedListActivity.getInstance().currentPosition == KCGuidedListActivity.getInstance().childItems.size() - 1) {
            prevIcon.setVisibility(View.VISIBLE);
            nextIcon.setVisibility(View.GONE);

        }

        // Steps back in KCGuidedListActivity's shared child list. The position is decremented only
        // from 1 or more, and previous is hidden on reaching 0. For example, with three children
        // at position 1, it moves to 0, hides previous, shows next and loads child 0.
        prevIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KCGuidedListActivity.getInstance().currentPosition >= 1) {
                    KCGuidedListActivity.getInstance().currentPosition--;
                    if (KCGuidedListActivity.getInstance().currentPosition == 0)
                        prevIcon.setVisibility(View.GONE);
                    // Loads only if the child at the new position exists and has an access URL;
                    // otherwise the position has still moved but the page stays the same.
                    if (KCGuidedListActivity.getInstance().currentPosition >= 0 && KCGuidedListActivity.getInstance().childItems !=
                            null && KCGuidedListActivity.getInstance().childItems.size() > KCGuidedListActivity.getInstance().currentPosition &&
                            KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition) != null


                            && KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl() != null
                            ) {


                        nextIcon.setVisibility(View.VISIBLE);
                        // Updates SELECTED_RECORD_ID in the launch bundle so that onResume and the
                        // download flow act on the newly shown child.
                        bundle.putString("SELECTED_RECORD_ID", KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition)
                                .getId().toString());


                        // YouTube links are absolute and used as they are; any other access URL is
                        // treated as relative and appended to BASE_URL. For example, BASE_URL "B"
                        // and access URL "/k/1" give "B/k/1".
                        String url = (KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl() != null && KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl().contains("youtube.com")) ? KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl() : bundle.getString("BASE_URL") + KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl();
                        webview.loadUrl(url, cookieMap);
                        // Re-fetches attachments for the new child, so the attachments menu item
                        // opens the current item's data.
                        getKnowledgeItemAttachmentsAndComments(KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getId().toString());
                        text_webView_actionbar_title.setText((KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getTitle() != null) ? KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getTitle() : "");


                    }
                }

            }
        });
        // Steps forward in the shared child list. The position is incremented only while it is
        // below the last index, and next is hidden on reaching it. For example, with three
        // children at position 1, it moves to 2, hides next, shows previous and loads child 2.
        nextIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KCGuidedListActivity.getInstance().currentPosition < KCGuidedListActivity.getInstance().childItems.size() - 1)
                    KCGuidedListActivity.getInstance().currentPosition++;
                if (KCGuidedListActivity.getInstance().currentPosition == KCGuidedListActivity.getInstance().childItems.size() - 1)
                    nextIcon.setVisibility(View.GONE);

                if (KCGuidedListActivity.getInstance().currentPosition < KCGuidedListActivity.getInstance().childItems.size() &&
                        KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition) != null


                        && KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl() != null) {


                    prevIcon.setVisibility(View.VISIBLE);
                    bundle.putString("SELECTED_RECORD_ID", KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition)
                            .getId().toString());


                    String url = (KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl() != null && KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl().contains("youtube.com")) ? KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl() : bundle.getString("BASE_URL") + KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getAccessUrl();
                    webview.loadUrl(url, cookieMap);
                    text_webView_actionbar_title.setText((KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getTitle() != null) ? KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getTitle() : "");
                    getKnowledgeItemAttachmentsAndComments(KCGuidedListActivity.getInstance().childItems.get(KCGuidedListActivity.getInstance().currentPosition).getId().toString());


                }

            }
        });

        // Maps the stored status to the icon: "0" gives download, "1" or "Success" gives done, and
        // "2" gives warning. Any other value keeps the layout's default text.
        if (selected_status.equalsIgnoreCase("0")) {
            downloadimg.setText(R.string.ICON_DOWNLOAD);
            downloadimg.setTextColor(getInstance().getResources().getColor(
                    R.color.actionbar_download));
        } else if (selected_status.equalsIgnoreCase("1")
                || selected_status.equalsIgnoreCase("Success")) {
            downloadimg.setText(getInstance().getResources().getString(R.string.ICON_DOWNLOAD_DONE));
            downloadimg.setTextColor(getInstance().getResources().getColor(R.color.actionbar_download_done));
        } else if (selected_status.equalsIgnoreCase("2")) {
            downloadimg.setText(R.string.ICON_WARNING);
            downloadimg.setTextColor(getInstance().getResources().getColor(R.color.download_failed));
        }

        progressimg = (ProgressBar) actionbar.getCustomView().findViewById(R.id.progress_Status);
        progressimg.setVisibility(View.GONE);


        // Set the color of Back arrow Text View in ActionBar
        CXBranding.getInstance().setActionBarBackArrowColor(this, txt_back_arrow);
        // Set the color of title in ActionBar
        CXBranding.getInstance().setActionBarTitleColor(this, text_webView_actionbar_title);
        // Set the color of Download image in ActionBar
        CXBranding.getInstance().setActionBarBackArrowColor(this, downloadimg);


        // The title is ellipsized only when a WEBVIEW_TITLE is supplied; a null title just clears
        // the text.
        if (bundle.getString("WEBVIEW_TITLE") != null) {

            text_webView_actionbar_title.setEllipsize(TextUtils.TruncateAt.END);

        }
        text_webView_actionbar_title.setText(bundle.getString("WEBVIEW_TITLE"));
        txt_back_arrow.setTypeface(typeFace);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        if (bundle != null) {
            String accessUrl = bundle.getString("ACCESS_URL");
            final String contentType = bundle.getString("CONTENT_TYPE");
            final String sourceType = bundle.getString("SOURCE_TYPE");
            final String baseUrl = bundle.getString("BASE_URL");
            String kcRecordTitle = bundle.getString("KC_RECORD_TITLE");
            weburl_offline = accessUrl;
            boolean isKo = bundle.getBoolean("IS_KO", false);
            boolean isFromGuidedMap = bundle.getBoolean("IS_IT_FROM_GUIDED_MAP", false);
            // The download icon appears only for knowledge items outside the guided map, with the
            // USE_COUCHDB feature on and the Couchbase database created. YouTube URLs are
            // excluded.
            if (!isFromGuidedMap && isKo && AccessControlManager.getInstance().isFeatureIncluded(WebViewActivity.getInstance(), "USE_COUCHDB") && CouchbaseHandler.getInstance().isDataBaseCreated()) {
                // Check if database is created
                if (accessUrl != null && accessUrl.contains("youtube.com")) {
                    downloadimg.setVisibility(View.GONE);
                } else
                    downloadimg.setVisibility(View.VISIBLE);
            }
            // The "Got it" bar is shown only for release notes. onBackPressed ignores Back in that
            // mode, so the bar is the way out.
            if (isItFromReleaseNotes) {
                ll_got_it.setVisibility(View.VISIBLE);
            } else
                ll_got_it.setVisibility(View.GONE);


            // The previous and next arrows and the child-list button belong to the guided map
            // only.
            if (isFromGuidedMap) {
                ll_prev_next.setVisibility(View.VISIBLE);
                btn_open_child_list.setVisibility(View.VISIBLE);
            } else {
                ll_prev_next.setVisibility(View.GONE);
                btn_open_child_list.setVisibility(View.GONE);
            }

            webview = (WebView) findViewById(R.id.webView1);
            webview3d = (WebView) findViewById(R.id.webView3d);
            // The 3D view loads a bundled asset page. The file-access settings let that page's
            // scripts read other file URLs, and the bridge is exposed to its JavaScript under the
            // name "JSHandler".
            if ( bundle.containsKey("indexProcessType") && bundle.getString("indexProcessType").equalsIgnoreCase("3DView")) {
                webview.setVisibility(View.GONE);
                webview3d.setVisibility(View.VISIBLE);
                webview3d.getSettings().setAllowContentAccess(true);
                webview3d.getSettings().setAllowFileAccess(true);
                webview3d.getSettings().setAllowFileAccessFromFileURLs(true);
                webview3d.getSettings().setAllowUniversalAccessFromFileURLs(true);
                webview3d.getSettings().setAppCacheEnabled(true);
                webview3d.getSettings().setJavaScriptEnabled(true);
                webview3d.getSettings().setLoadsImagesAutomatically(true);
                jsHandler = new JSHandler(this, webview3d);
                webview3d.addJavascriptInterface(jsHandler,"JSHandler");
                webview3d.setWebChromeClient(new WebChromeClient());
                webview3d.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        try {
                            // Runs after the bundled page has loaded, so that its scripts exist.
                            // The document id is sent as "urn:" plus ACCESS_URL; for example,
                            // "abc" becomes "urn:abc". Any exception is logged.
                            jsHandler.jsLoadDocument(bundle.getString("access_token"), "urn:" + bundle.getString("ACCESS_URL"));
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                webview3d.getSettings().setDomStorageEnabled(true);
                webview3d.loadUrl("file:///android_asset/3d_image_urn.html");
            } else {
                webview.setVisibility(View.VISIBLE);
                webview3d.setVisibility(View.GONE);
            }

            // The main viewer is configured and loaded only when ACCESS_URL is present; otherwise
            // it stays blank.
            if (null != accessUrl) {
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setWebChromeClient(new WebChromeClient());
                webview.getSettings().setLoadWithOverviewMode(true);
                webview.getSettings().setBuiltInZoomControls(true);
                webview.getSettings().setDisplayZoomControls(false);
                webview.getSettings().setSupportZoom(true);
                webview.getSettings().setUseWideViewPort(false);
                webview.getSettings().setDomStorageEnabled(true);
                webview.getSettings().setPluginState(WebSettings.PluginState.ON);
                // Old session cookies are removed before the stored app cookie is set for
                // BASE_URL. The sync call flushes the change through the legacy CookieSyncManager,
                // and the same value is also kept in cookieMap for explicit request headers.
                if (null != baseUrl) {


                    CookieSyncManager.createInstance(getInstance());
                    cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.removeSessionCookie();
                    cookieString = getCookie();
                    cookieManager.setCookie(baseUrl, cookieString);
                    CookieSyncManager.getInstance().sync();
                    cookieMap = new HashMap<String, String>();
                    cookieMap.put("Cookie", cookieString);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Mixed Content is allowed in Android 5.0 and lower versions by default,
                    // however in Android 5.0+ WebView blocks Mixed Content by default
                    webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                // Cookie-aware client for the main view. The video branches below replace it with
                // a plain client.
                webview.setWebViewClient(new WebViewClient() {

                    // Becomes true on the first onPageStarted and is never reset, so
                    // onPageFinished can tell whether any load has begun on this client.
                    boolean checkISPageStarted = false;

                    // Every navigation is handled here and true is returned, so the WebView never
                    // loads the URL on its own. With no stored cookie the URL is simply loaded.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {


                        if (cookieString != null && !cookieString.isEmpty()) {
                            // The cookie header and the cookie-manager entry are added only when
                            // the target host matches BASE_URL's host, so other hosts get an empty
                            // header map.
                            boolean sameHost = isSameHost(url, baseUrl);
                            Map<String, String> headers = sameHost ? cookieMap : new HashMap<String, String>();
                            if (sameHost)
                                cookieManager.setCookie(url, cookieString);

                            // PDF links on S3, recognised by a signed-URL parameter or the S3
                            // host, are encoded and appended to the PDF viewer base URL. Any other
                            // PDF is loaded with the host-dependent headers.
                            if (url != null && url.contains(".pdf")) {

                                if (url.contains("AWSAccessKeyId")) {
                                    String amazonS3Url = CommonUtilities.getInstance().getEncodedURL(url);
                                    Log.i("Jordan", "PDFViewer Mail 373: " + CommonUtilities.getInstance().getPDFViewerBaseUrl(WebViewActivity.getInstance()));
                                    view.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(WebViewActivity.getInstance()) + amazonS3Url);

                                } else if (url.contains("s3.amazonaws.com")) {

                                    String amazonS3Url = CommonUtilities.getInstance().getEncodedURL(url);
                                    Log.i("Jordan", "PDFViewer Mail 380: " + CommonUtilities.getInstance().getPDFViewerBaseUrl(WebViewActivity.getInstance()));
                                    view.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(WebViewActivity.getInstance()) + amazonS3Url);
                                } else {
                                    view.loadUrl(url, headers);
                                }


                            } else if (url != null && (url.contains(".doc") || url.contains(".docx") || url.contains(".xls") || url.contains(".xlsx") || url.contains(".ppt") || url.contains(".pptx") || url.contains(".txt"))) {
                                if (url.contains("AWSAccessKeyId")) {
                                    String amazonS3Url = CommonUtilities.getInstance().getEncodedURL(url);
                                    view.loadUrl("https://docs.google.com/viewer?url=" + amazonS3Url);
                                } else if (url.contains("s3.amazonaws.com")) {
                                    String amazonS3Url = CommonUtilities.getInstance().getEncodedURL(url);
                                    view.loadUrl("https://docs.google.com/viewer?url=" + amazonS3Url);
                                } else {
                                    view.loadUrl(url, headers);
                                }
                            } else if (url != null && (url.contains(".3gp"))) {

                                // .3gp links are not rendered. They are downloaded by
                                // DownloadFileAndShow and then handed to an external app.
                                new DownloadFileAndShow(WebViewActivity.getInstance(), url).execute();

                            } else
                                view.loadUrl(url, headers);
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        checkISPageStarted = true;
                        super.onPageStarted(view, url, favicon);
                    }

                    // Hides the loading label for video pages, or once any page has started. If a
                    // page finishes with no start ever recorded, the same URL is loaded again; a
                    // null URL just hides the label.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        if (url != null && url.contains("knowledge/VIDEO/")) {
                            txtLoading.setVisibility(View.GONE);
                        } else {
                            if (checkISPageStarted) {
                                txtLoading.setVisibility(View.GONE);
                            } else {
                                if (url != null) {
                                    view.loadUrl(url);
                                } else {
                                    txtLoading.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
                // This branch covers docushare, S3_DIR and OFFLINE sources. Nothing is loaded when
                // BASE_URL is null.
                if ((sourceType != null && (sourceType.equalsIgnoreCase("docushare") || (sourceType != null && sourceType.equalsIgnoreCase("S3_DIR")))) || (sourceType != null && sourceType.equalsIgnoreCase("OFFLINE"))) {
                    // App Base URL
                    if (null != baseUrl) {
                        String httpsAppUrl = baseUrl.replaceAll("https://", "");
                        if ((contentType != null && contentType.equalsIgnoreCase("application/pdf"))
                                || accessUrl.contains(".pdf") || accessUrl.contains(".xlsx") || accessUrl.contains(".xls") || accessUrl.contains(".doc") || accessUrl.contains(".docx")) {
                            String final_url = "https://docs.google.com/viewer?url=" + httpsAppUrl + accessUrl;
                            System.out.println("##casey final_url" + final_url);
                            // PDFs go to the PDF viewer base URL plus the relative access URL. The
                            // other office types use the Docs viewer URL built above.
                            if ((contentType != null && contentType.equalsIgnoreCase("application/pdf")) || accessUrl.contains(".pdf")) {
                                Log.i("Jordan", "PDFViewer Mail 445: " + CommonUtilities.getInstance().getPDFViewerBaseUrl(getInstance()));
                                webview.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(getInstance()) + accessUrl);
                            } else {
                                webview.loadUrl(final_url);
                            }
                        } else if ((contentType != null && contentType.equalsIgnoreCase("text/html")) || accessUrl.contains(".txt")) {
                            webview.loadUrl(baseUrl + accessUrl);
                        } else if ((contentType != null && contentType.equalsIgnoreCase("video"))) {
                            // hide the loading text as soon as the video page has finished
                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                    view.loadUrl(url);
                                    return true;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);

                                    txtLoading.setVisibility(View.GONE);
                                }
                            });
                            webview.loadUrl(baseUrl + accessUrl);
                        } else if (accessUrl.contains("youtube.com")) {
                            webview.loadUrl(accessUrl);
                        }else if (accessUrl.contains("PDF")){
                            String templateURL = CommonUtilities.getInstance().getPDFViewerBaseUrl(getInstance());
                            webview.loadUrl(templateURL+accessUrl);
                        } else {
                            webview.loadUrl(baseUrl + accessUrl);
                        }


                    }
                } else if (sourceType != null && (sourceType.equalsIgnoreCase("youtube") || accessUrl.contains("youtube.com") || sourceType.equalsIgnoreCase("web"))) {
                    if (accessUrl.contains("s3.amazonaws.com")) {
                        // S3-hosted documents: PDFs go to the PDF viewer, other office files to
                        // the Docs viewer, and anything else is loaded as it is.
                        if ((contentType != null && contentType.equalsIgnoreCase("application/pdf")) || accessUrl.contains(".pdf") || accessUrl.contains(".xlsx") || accessUrl.contains(".xls") || accessUrl.contains(".doc") || accessUrl.contains(".docx")) {
                            if ((contentType != null && contentType.equalsIgnoreCase("application/pdf")) || accessUrl.contains(".pdf")) {
                                Log.i("Jordan", "PDFViewer Mail 476: " + CommonUtilities.getInstance().getPDFViewerBaseUrl(getInstance()));
                                webview.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(getInstance()) + accessUrl);
                            } else {
                                String final_url = "https://docs.google.com/viewer?url=" + accessUrl;
                                webview.loadUrl(final_url);
                            }

                        } else {
                            webview.loadUrl(accessUrl);
                        }
                    } else {

                        // Outside S3, a PDF link is wrapped in the Docs viewer and every other
                        // link is loaded as it is.
                        if (accessUrl.contains(".pdf")) {
                            webview.loadUrl("https://docs.google.com/viewer?url=" + accessUrl);
                        } else {
                            webview.loadUrl(accessUrl);
                        }
                    }
                } else if ((contentType != null && (contentType.equalsIgnoreCase("application/pdf") || contentType.equalsIgnoreCase("pdf") || contentType.equalsIgnoreCase("application/octet-stream")))
                        || accessUrl.contains(".pdf") || accessUrl.contains(".xlsx") || accessUrl.contains(".xls") || accessUrl.contains(".doc") || accessUrl.contains(".docx") || accessUrl.contains(".PDF")) {

                    // absolute URLs are loaded directly without checking the content type
                    if (null != accessUrl && !accessUrl.trim().isEmpty() && (accessUrl.startsWith("https") || accessUrl.startsWith("http"))) {
                        webview.loadUrl(accessUrl, cookieMap);
                    } else if (null != baseUrl) {
                        String httpUrl = baseUrl.replaceAll("https", "http");
                        String httpsAppUrl = baseUrl.replaceAll("https://", "");
                        if ((contentType != null && !contentType.isEmpty() && contentType.equalsIgnoreCase("pdf")) || accessUrl.contains(".PDF")
                                || accessUrl.contains(".pdf")) {
                            webview.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(getInstance()) + accessUrl);
                        } else {
                            webview.loadUrl("https://docs.google.com/viewer?url=" + httpsAppUrl + accessUrl);
                        }
                    } else {
                        if (contentType != null && (contentType.equalsIgnoreCase("pdf") || accessUrl.contains(".PDF") || accessUrl.contains(".pdf"))) {
                            webview.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(getInstance()) + accessUrl);
                        } else {
                            webview.loadUrl("https://docs.google.com/viewer?url=" + accessUrl);
                        }
                    }
                } else if ((contentType != null && contentType.equalsIgnoreCase("video"))) {
                    // hide the loading text as soon as the video page has finished
                    webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;

                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            txtLoading.setVisibility(View.GONE);

                        }

                    });
                    webview.loadUrl(accessUrl);
                } else if (accessUrl.contains("https://assets-staging.example")) {
                    webview.loadUrl(accessUrl);
                } else {
                    // Default case: relative to BASE_URL with the cookie header, or as given when
                    // there is no base.
                    if (null != baseUrl) {
                        webview.loadUrl(baseUrl + accessUrl, cookieMap);
                    } else {
                        webview.loadUrl(accessUrl);
                    }
                }
            }
        }

        // The arrow goes through onBackPressed, so the release-notes rule that ignores Back
        // applies to it too.
        txt_back_arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Passes the copy of ACCESS_URL taken in onCreate, not the URL currently shown after any
        // in-page navigation.
        downloadimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadOrUpdateRecordDocuments(weburl_offline);
            }
        });

        // Logs the read through saveUserActionLog; the activity closes only when that request
        // reports SUCCESS.
        btnGotIt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserActionLog();
            }
        });

        // entityName is written into the launch bundle before the favourites fetch, which then
        // reads it. The result arrives in favouriteListner and sets the initial isFavorite.
        bundle.putString("entityName", "UserFavorites");
        FavouritesHelper.getInstance().getFavouriteList(this, bundle, favouriteListner);
    }

    /**
     * Builds a three-attribute search: an empty search_text with CONTAINS, master_EntityType EQ
     * "Knowledge", and master_EntityId EQ the launch value, which is left unset when that key is
     * missing. The result is shown in LookupSearchResultDisplayActivity.
     */
    private void launchFeedBackList() {
        SearchRequest request = new SearchRequest();
        List<SearchRequestAttribute> srAttChList = new ArrayList<>();
        // add search attr for global
        SearchRequestAttribute srA = new SearchRequestAttribute();
        srA.setName("search_text");
        srA.setValue("");
        srA.setCondition("CONTAINS");
        srAttChList.add(srA);
        // add search attr for filter
        SearchRequestAttribute srm_entity_type = new SearchRequestAttribute();
        srm_entity_type.setName("master_EntityType");
        srm_entity_type.setValue("Knowledge");
        srm_entity_type.setCondition("EQ");
        srAttChList.add(srm_entity_type);

        SearchRequestAttribute srm_entity_id = new SearchRequestAttribute();
        srm_entity_id.setName("master_EntityId");
        if (bundle.containsKey("master_EntityId")) {
            srm_entity_id.setValue(bundle.getString("master_EntityId").toString());
        }
        srm_entity_id.setCondition("EQ");
        srAttChList.add(srm_entity_id);
        request.setAttributes(srAttChList);
        // The "company" group searches VocForm; every other group searches VocFormUser.
        if (CommonUtilities.getInstance().getGroupName(this, "sb_knowledge_center").equalsIgnoreCase("company")) {
            request.setEntityName("VocForm");
        } else {
            request.setEntityName("VocFormUser");
        }

        Intent intent = new Intent(this, LookupSearchResultDisplayActivity.class);
        // This local bundle shadows the field for the rest of the method. Only the new lookup
        // extras are written into it; the launch bundle is left alone.
        Bundle bundle = new Bundle();
        bundle.putString("type_of_search", "lookup_search");
        bundle.putString("search_request", new Gson().toJson(request));
        bundle.putString("dbName", "knowledgecenter.db");

        String json_string = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "feedbacksearchlist.json");
        bundle.putString("json_name", json_string);
        bundle.putString("sb_name", "Feedback List");
        intent.putExtras(bundle);
        startActivityForResult(intent, 19023);
    }

    /**
     * Launches the feedback form for the knowledge item, using the Knowledge entity type.
     */
    private void launchFeedBackForm() {
        // Asks the server for the applicable feedback form and, on success, opens VOCFormActivity
        // with a VocForm that wraps it and is tied to this knowledge item.
        final com.google.gson.Gson getGson = new com.google.gson.Gson();
        // send GenericAsyncTask to get applicable form
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                // Acts only on a SUCCESS status with at least one non-null item; any other
                // response is ignored without a message.
                if (mizeResponse != null && mizeResponse.getMeta() != null && "SUCCESS".equalsIgnoreCase(mizeResponse.getMeta().getStatus()) && mizeResponse.getItems() != null && !mizeResponse.getItems().isEmpty() && mizeResponse.getItems().get(0) != null) {
                    // read the first response item as a FormDefinition
                    String strForm = getGson.toJson(mizeResponse.getItems().get(0));
                    // The untyped first item is serialised and parsed again with Gson to turn it
                    // into a FormDefinition.
                    FormDefinition formDefinition = getGson.fromJson(strForm, FormDefinition.class);


                    // if it has form, then launch
                    VocForm vocFormResponse = new VocForm();
                    FormInstance formInstance = new FormInstance();
                    formInstance.setFormDefinition(formDefinition);
                    vocFormResponse.setFormInstance(formInstance);
                    vocFormResponse.setType("Knowledge");
                    // User id, email and name are filled only when a session exists. Email is used
                    // for both the email and the login id.
                    UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(WebViewActivity.this);
                    if (userSessionInfo != null) {
                        vocFormResponse.setUserId(Long.parseLong(userSessionInfo.getId()));
                        vocFormResponse.setEmail(userSessionInfo.getEmail());
                        vocFormResponse.setLoginId(userSessionInfo.getEmail());
                        vocFormResponse.setUserName(userSessionInfo.getName());
                    }
                    if (bundle.containsKey("KC_RECORD_TITLE"))
                        vocFormResponse.setEntityCode(bundle.getString("KC_RECORD_TITLE"));
                    vocFormResponse.setEntityType("Knowledge");
                    // A master_EntityId that does not parse as a long is logged, and the entity id
                    // is left unset.
                    if (bundle.containsKey("master_EntityId")) {
                        try {
                            vocFormResponse.setEntityId(Long.parseLong(bundle.getString("master_EntityId")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    vocFormResponse.setEntityType("Knowledge");
                    Intent intent = new Intent(WebViewActivity.this, VOCFormActivity.class);
                    intent.putExtra("VOC_FORM_RESP", getGson.toJson(vocFormResponse));
                    // The localized feedback label is used for both the action type and the title.
                    intent.putExtra("ACTION_TYPE", LocalizationHelper.getInstance().getLabelDisplayValue(WebViewActivity.getInstance().getResources().getString(R.string.VOC_FB)));
                    intent.putExtra("ACTION_TITLE", LocalizationHelper.getInstance().getLabelDisplayValue(WebViewActivity.getInstance().getResources().getString(R.string.VOC_FB)));
                    intent.putExtra("MODE", 4);
                    startActivity(intent);


                }
            }
        };
        String URL = "/form/definition/applicableForm";
        JSONObject requestJson;
        try {
            // The request names the localized feedback category and the Knowledge inspection type,
            // and asks the server to hold an entity lock ("holdLock": "Y").
            requestJson = new JSONObject();
            requestJson.put("formCategory", LocalizationHelper.getInstance().getLabelDisplayValue(WebViewActivity.getInstance().getResources().getString(R.string.VOC_FB)));
            requestJson.put("inspectionType", "Knowledge");
            JSONObject entityLockInfo = new JSONObject();
            entityLockInfo.put("holdLock", "Y");
            requestJson.put("entityLockInfo", entityLockInfo);
            String postString = requestJson.toString();
            // add parameters for the servicecall in a bundle
            Bundle methodParams = new Bundle();
            methodParams.putString("URL", URL);
            methodParams.putString("postString", postString);
            final GenericPostDataAsyncTaskPost pojoAsyncTask = new GenericPostDataAsyncTaskPost(
                    this, methodParams, asyncTaskListener);
            pojoAsyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a "Read" user-action record for a release note. On SUCCESS the activity finishes,
     * which is how the release-notes screen closes; other statuses show the server messages.
     */
    private void saveUserActionLog() {

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("actionCategory", "Knowledge");
            requestJson.put("actionType", "Read");
            // entityId is sent only when master_Id was in the launch extras.
            if (master_Id != null) {
                requestJson.put("entityId", master_Id);
            }
            requestJson.put("entityStatus", "INDEXED");
            requestJson.put("entityType", "RN");

            requestJson.put("entityCategory", "Knowledge");
            JSONObject jsonObject = CommonUtilities.getInstance().getAppProperties(this);
            // releaseNumber is added only when the app properties, their client properties and the
            // release number are all non-null.
            if (jsonObject != null) {
                com.selvimex.domain.clientproperties.AppProperties appProperties =
                        new com.google.gson.Gson().fromJson(jsonObject.toString(),
                                com.selvimex.domain.clientproperties.AppProperties.class);
                if (appProperties != null) {
                    if (appProperties.getClientProperties() != null) {
                        if (appProperties.getClientProperties().getReleaseNumber() != null) {
                            requestJson.put("releaseNumber", appProperties.getClientProperties().getReleaseNumber());
                        }
                    }
                }
            }
            UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(WebViewActivity.this);
            if (userSessionInfo != null) {
                if (userSessionInfo.getLoginId() != null) {
                    requestJson.put("loginId", userSessionInfo.getLoginId());
                }
            }
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskInProgress(int percentage) {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {

                    // A null response or a null meta leaves the screen open with no message.
                    if (mizeResponse != null && mizeResponse.getMeta() != null) {
                        if (mizeResponse.getMeta().getStatus() != null &&
                                (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS"))) {
                            finish();
                        } else {
                            handleFailureData(mizeResponse.getMeta());
                        }
                    }
                }
            };
            String URL = "/useractionlog/save";
            Bundle methodParams = new Bundle();
            methodParams.putString("URL", URL);
            methodParams.putString("postString", requestJson.toString());
            methodParams.putString("REQUEST_TYPE", "POST");
            final GenericAsyncTask pojoAsyncTask = new GenericAsyncTask(
                    WebViewActivity.this, methodParams, asyncTaskListener);
            pojoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get attachment data
     *
     * @param selected_record_id
     */
    private void getKnowledgeItemAttachmentsAndComments(String selected_record_id) {
        final AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int percentage) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                if (mizeResponse != null && mizeResponse.getMeta() != null
                        && mizeResponse.getMeta().getStatus() != null
                        && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (mizeResponse.getItems() != null) {
                        Gson gson = new Gson();
                        String itemsArray = gson.toJson(mizeResponse.getItems());
                        // The generic items are serialised and parsed again as an
                        // attachment-and-comment array, which replaces any earlier value.
                        kcGlobalAttachmentAndCommentArray = gson.fromJson(itemsArray, KCGlobalAttachmentAndComment[].class);
                        if (kcGlobalAttachmentAndCommentArray != null && kcGlobalAttachmentAndCommentArray.length > 0) {
                            KCGlobalAttachmentAndComment kcGlobalAttachmentAndComment = kcGlobalAttachmentAndCommentArray[0];
                            if (kcGlobalAttachmentAndComment != null) {
                                if (kcGlobalAttachmentAndComment.getComments() != null && kcGlobalAttachmentAndComment.getComments().size() > 0) {

                                } else if (kcGlobalAttachmentAndComment.getAttachments() != null) {

                                    kcGlobalAttachmentAndComment.getAttachments().size();
                                }
                            }
                        }
                    }
                }
            }
        };
        // A null id skips the request, and the field keeps its previous value.
        if (null != selected_record_id) {
            Bundle methodParams = new Bundle();
            // Only the text before the first '-' is sent as the record id. For example, "123-abc"
            // becomes "123", and an id with no dash is sent whole.
            methodParams.putString("SELECTED_RECORD_ID", selected_record_id.split("-")[0]);
            final KcAttachmentsAndCommentsAsyncTaskPost wsTask = new KcAttachmentsAndCommentsAsyncTaskPost(
                    WebViewActivity.getInstance(), methodParams, asyncTaskListener);
            wsTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }
    }

    /**
     * Move to Global Attachment and Comment for Knowledge Object
     */
    private void moveToGlobalAttachmentsAndComments() {
        // A null array means no successful fetch yet, and then the tap does nothing. An empty
        // array is replaced by one blank object so that the target screen always receives one
        // element.
        if (kcGlobalAttachmentAndCommentArray != null) {
            Intent intent;
            intent = new Intent("com.selvimex.global_attachments_comments_activity");
            intent.putExtra("IS_KO", true);
            if (kcGlobalAttachmentAndCommentArray.length > 0)
                intent.putExtra("KNOWLEDGE_ITEM", new Gson().toJson(kcGlobalAttachmentAndCommentArray));
            else {
                KCGlobalAttachmentAndComment kcg_object = new KCGlobalAttachmentAndComment();
                kcGlobalAttachmentAndCommentArray = new KCGlobalAttachmentAndComment[1];
                kcGlobalAttachmentAndCommentArray[0] = kcg_object;
                intent.putExtra("KNOWLEDGE_ITEM", new Gson().toJson(kcGlobalAttachmentAndCommentArray));
            }
            // The implicit action is limited to this app's package, so only an activity inside the
            // app can receive it.
            intent.setPackage(WebViewActivity.getInstance().getPackageName());
            WebViewActivity.getInstance().startActivity(intent);
        }
    }

    /**
     * The icon's tag, when set, overrides selected_status. Status "0" or "2" opens the folder
     * chooser for a new download; any other value opens the update/delete dialog for a copy
     * already saved.
     */
    private void downloadOrUpdateRecordDocuments(String weburl_offline) {

        String selected_ko_id = bundle.get("SELECTED_RECORD_ID").toString();
        String selected_KoContentType = CommonUtilities.getInstance().getPreference(getInstance(), "SELECTED_KO_CONTENTTYPE");
        String savedBrand = "";
        if (downloadimg.getTag() != null)
            selected_status = String.valueOf(downloadimg.getTag());
        if (selected_status != null) {

            if (!selected_status.equals("0") && !selected_status.equals("2")) {

                final Dialog dialog = new Dialog(getInstance());
                final EditText et_brandname;

                // Looks for the Couchbase document whose "id" equals the record id and takes its
                // first folder as the saved brand. With no match, savedBrand stays "" and
                // downloadDocument turns it into "others".
                if (AccessControlManager.getInstance().isFeatureIncluded(this, "USE_COUCHDB")) {
                    List<Document> offlineDocumentsList = CouchbaseHandler.getInstance().getSBDocuments(CDBOfflineDataHolder.getInstance().getSelectedSBName());
                    if (offlineDocumentsList != null) {
                        for (int i = 0; i < offlineDocumentsList.size(); i++) {
                            if (selected_ko_id.equalsIgnoreCase(offlineDocumentsList.get(i).getProperty("id").toString())) {

                                ArrayList foldernames = (ArrayList) offlineDocumentsList.get(i).getProperty("folders");
                                if (foldernames != null) {
                                    savedBrand = ((String) foldernames.get(0));
                                    System.out.println("taylor brand check-------" + savedBrand + " to the id " + selected_ko_id);
                                }

                                break;
                            }
                        }
                    }
                }

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.webview_dialog_brandchooser_layout);

                // The text box becomes a read-only message line in this dialog.
                et_brandname = (EditText) dialog.findViewById(R.id.et_brandname_webview);
                et_brandname.setText(LocalizationHelper.getInstance().getLocaleString(this, R.string.locale_label_already_downloaded, R.string.label_already_downloaded));
                et_brandname.setEnabled(false);
                et_brandname.setTextColor(getInstance().getResources().getColor(R.color.black));
                et_brandname.setBackground(null);

                TextView delete = (TextView) dialog.findViewById(R.id.no);
                delete.setText(LocalizationHelper.getInstance().getLocaleString(this, R.string.LOCALE_LABEL_DELETE, R.string.label_delete));
                delete.setVisibility(View.VISIBLE);
                TextView update = (TextView) dialog.findViewById(R.id.ok);
                TextView createf = (TextView) dialog.findViewById(R.id.createfolder);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                cancel.setVisibility(View.GONE);
                createf.setVisibility(View.GONE);
                update.setVisibility(View.VISIBLE);
                update.setText(LocalizationHelper.getInstance().getLocaleString(this, R.string.locale_label_update, R.string.label_update));

                final String finalSavedBrand = savedBrand;
                // Update downloads the item again into the same folder it was saved in.
                update.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        downloadDocument(finalSavedBrand);
                        dialog.dismiss();
                    }
                });
                // Delete opens the folder picker for this record and closes the current dialog.
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(selected_ko_id);
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else {

                final Dialog dialog = new Dialog(getInstance());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.webview_dialog_brandchooser_layout);

                final EditText et_brandname;
                ListView listView;
                et_brandname = (EditText) dialog.findViewById(R.id.et_brandname_webview);
                et_brandname.setHintTextColor(getResources().getColor(R.color.gray));
                listView = (ListView) dialog.findViewById(R.id.dialog_listview);
                listView.setVisibility(View.VISIBLE);

                // Existing folders come from Couchbase and are sorted without regard to letter
                // case before they are shown.
                if (AccessControlManager.getInstance().isFeatureIncluded(this, "USE_COUCHDB")) {

                    List<Document> offlineDocumentsList = CouchbaseHandler.getInstance().getSBDocuments(CDBOfflineDataHolder.getInstance().getSelectedSBName());
                    if (offlineDocumentsList != null) {

                        ArrayList<String> sfolderlist = new ArrayList<String>(CouchbaseHandler.getInstance().getFolders(offlineDocumentsList));
                        brandlists = sfolderlist;
                        Collections.sort(brandlists, String.CASE_INSENSITIVE_ORDER);
                        dialogAdapter = new DialogAdapter(this, brandlists);

                    }
                    listView.setAdapter(dialogAdapter);
                }

                et_brandname.setHint("");
                // Tapping a folder copies its trimmed name into the text box, so saving reuses
                // that folder.
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        et_brandname.setText(brandlists.get(position).toString().trim());
                    }
                });

                final TextView ok = (TextView) dialog.findViewById(R.id.ok);
                ok.setVisibility(View.GONE);
                TextView createf = (TextView) dialog.findViewById(R.id.createfolder);
                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                createf.setText(getResources().getString(R.string.create_folder));

                TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel);
                cancel_btn.setText("Cancel");
                cancel_btn.setVisibility(View.VISIBLE);
                cancel_btn.setBackgroundColor(getResources().getColor(R.color.button_background_color_submit));
                cancel_btn.setTextColor(getResources().getColor(R.color.white));
                cancel_btn.setPadding(10, 0, 0, 0);
                cancel_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // After each edit the watcher compares the typed text with the existing folders,
                // case-sensitively and without trimming. An exact match labels the ok view "save";
                // anything else labels it "create folder".
                new EditTextWatcher(getInstance(), et_brandname, new EditTextChangeListener() {
                    @Override
                    public void OnEditTextChanged(String s) {

                        if (s != null && !s.isEmpty()) {
                            if (brandlists != null && brandlists.size() > 0) {
                                boolean isFoundFolder = false;
                                for (int i = 0; i < brandlists.size(); i++) {
                                    if (s.equals(brandlists.get(i))) {
                                        isFoundFolder = true;
                                        break;
                                    }
                                }
                                if (isFoundFolder) {
                                    ok.setText(getInstance().getResources().getString(R.string.STRING_SAVE));

                                } else {

                                    ok.setText(getInstance().getResources().getString(R.string.create_folder));
                                }
                            }
                        }
                    }
                }, 1000, false);

                // save button listener of dialog box
                createf.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The empty check runs before trimming. A name of only spaces passes it,
                        // becomes "" after trim, and downloadDocument then stores the item under
                        // "others".
                        if (!et_brandname.getText().toString().isEmpty()) {
                            downloadDocument(et_brandname.getText().toString().trim());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getInstance(), "please enter folder name", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialog.show();
            }
        }

    }


    /**
     * Shows one checkbox per folder of the record's Couchbase document; if several documents match
     * the id, the last one is used. OK deletes the record from each checked folder and resets the
     * icon to the download state.
     */
    private void showDeleteDialog(String selected_ko_id) {

        final Dialog checkBoxdialog = new Dialog(getInstance());
        checkBoxdialog.setContentView(R.layout.checkbox_dialog);
        checkBoxdialog.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.locale_label_choose_folders_to_delete, R.string.label_choose_folders_to_delete));
        LinearLayout ll_checkBox = (LinearLayout) checkBoxdialog.findViewById(R.id.ll_checkbox);
        TextView okbtn = (TextView) checkBoxdialog.findViewById(R.id.btn_ok);
        TextView cancelbtn = (TextView) checkBoxdialog.findViewById(R.id.btn_cancel);
        final TextView error_msg = (TextView) checkBoxdialog.findViewById(R.id.error_message);
        okbtn.setText(LocalizationHelper.getInstance().getLocaleString(this, R.string.LOCALE_LABEL_DELETE, R.string.label_delete));
        cancelbtn.setText(LocalizationHelper.getInstance().getLocaleString(this, R.string.LOCALE_LABEL_CANCEL, R.string.CC_CANCEL));
        cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                checkBoxdialog.dismiss();
            }
        });
        Document selected_doc = null;
        List<Document> offlineDocumentsList = CouchbaseHandler.getInstance().getSBDocuments(CDBOfflineDataHolder.getInstance().getSelectedSBName());
        if (offlineDocumentsList != null) {

            for (int i = 0; i < offlineDocumentsList.size(); i++) {

                if (selected_ko_id.equalsIgnoreCase(offlineDocumentsList.get(i).getProperty("id").toString())) {
                    ArrayList foldernames = (ArrayList) offlineDocumentsList.get(i).getProperty("folders");
                    selected_doc = offlineDocumentsList.get(i);
                    if (foldernames != null) {
                        for (int k = 0; k < foldernames.size(); k++) {
                            CheckBox check = new CheckBox(getInstance());
                            check.setText(((String) foldernames.get(k)).toString());
                            ll_checkBox.addView(check);
                        }
                    }
                }
            }
        }
        final Document finalSelected_doc = selected_doc;
        okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                for (int i = 0; i < ll_checkBox.getChildCount(); i++) {
                    CheckBox checkBox = ((CheckBox) ll_checkBox.getChildAt(i));
                    // Each checked folder is deleted separately. The icon goes to the gray
                    // download state with tag "0", and isRedownloaded keeps onCreate from
                    // overwriting the tag.
                    if (checkBox.isChecked()) {
                        System.out.println("aaaaaaaaaaaa" + checkBox.getText().toString());
                        String foldername = checkBox.getText().toString();
                        CouchbaseHandler.getInstance().deleteDocument(getInstance(), finalSelected_doc, foldername, offlineDocumentsList);
                        downloadimg.setText(R.string.ICON_DOWNLOAD);
                        downloadimg.setTextColor(getResources().getColor(R.color.gray));
                        isRedownloaded = true;
                        downloadimg.setTag("0");
                        checkBoxdialog.dismiss();
                    } else { // this folder is not checked
                        error_msg.setVisibility(View.VISIBLE);
                        error_msg.setText(LocalizationHelper.getInstance().getLocaleString(getInstance(), R.string.locale_label_plz_select_folder, R.string.label_plz_select_folder));
                    }
                }
            }


        });
        checkBoxdialog.show();

    }

    /**
     * Shows the spinner in place of the icon and asks DownloadHtmlManager to store the page under
     * the given folder. The listener restores the icon and records the result.
     */
    @SuppressWarnings("deprecation")
    private void downloadDocument(String brandName) {

        progressimg.setVisibility(View.VISIBLE);
        downloadimg.setVisibility(View.GONE);
        String brand = brandName;
        // An empty folder name is stored under "others".
        if (brand.isEmpty() || brand == null)
            brand = "others";
        String weburl = weburl_offline;

        System.out.println("KC webview url............" + weburl);
        if (null != bundle) {

            String ttlTile = (bundle.get("KC_RECORD_TITLE")) != null ? bundle.get("KC_RECORD_TITLE").toString() : null;
            // A missing KC_SB_TYPE defaults to "KO" and a missing summary to ""; the other fields
            // are passed as null.
            String kc_sb_type = (bundle.get("KC_SB_TYPE")) != null ? bundle.get("KC_SB_TYPE").toString() : "KO";
            String contentType = (bundle.get("CONTENT_TYPE")) != null ? bundle.get("CONTENT_TYPE").toString() : null;
            String record_Id = (bundle.get("SELECTED_RECORD_ID")) != null ? bundle.get("SELECTED_RECORD_ID").toString() : null;
            String summary = (bundle.get("SUMMARY_TEXT")) != null ? bundle.get("SUMMARY_TEXT").toString() : "";
            String contentDetails = (bundle.get("RESULTS_DETAILS")) != null ? bundle.get("RESULTS_DETAILS").toString() : null;
            Bundle currentBundle = new Bundle();
            // indexProcessType is the only extra forwarded in the download bundle.
            if(bundle.getString("indexProcessType")!=null){
                currentBundle.putString("indexProcessType",bundle.getString("indexProcessType"));
            }

            DownloadHtmlManager.getInstance().download(getInstance() ,ttlTile , kc_sb_type ,record_Id ,weburl , brand , contentType ,summary ,contentDetails,null,currentBundle,
                    new DownloadListener() {
                        @Override
                        public boolean onDownloadCompleted(boolean status, Object object) {

                            Log.d("offline ", "WebView onDownloadCompleted = status = " + status);

                            progressimg.setVisibility(View.GONE);
                            downloadimg.setVisibility(View.VISIBLE);

                            // Success shows the done icon with tag and status "1". Failure shows
                            // the warning icon, sets the tag to "0" and the status to "2", so the
                            // next tap opens the folder chooser again.
                            if (status) {
                                downloadimg.setText(R.string.ICON_DOWNLOAD_DONE);
                                downloadimg.setTextColor(getInstance().getResources().getColor(R.color.actionbar_download_done));
                                downloadimg.setTag("1");
                                selected_status = "1";
                            } else {
                                downloadimg.setText(R.string.ICON_WARNING);
                                downloadimg.setTextColor(getInstance().getResources().getColor(R.color.download_failed));
                                downloadimg.setTag("0");
                                selected_status ="2";
                            }
                            return status;
                        }

                        @Override
                        public void onDownloadStarted() {
                        }

                        @Override
                        public void onDownloadProgress(Integer progress) {
                        }
                    });


        } else {
            downloadimg.setText(R.string.ICON_WARNING);
            downloadimg.setTextColor(getInstance().getResources().getColor(R.color.download_failed));
            selected_status = "2";
        }
    }

    /**
     * Registers the connectivity receiver for items opened from offline knowledge with USE_COUCHDB
     * on. It forces portrait when that feature is on, resumes the WebView, and fetches attachments
     * again for the current record on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
            // register BR if opened from Offline KO
        if(bundle.getBoolean("IS_FROM_KO_OFFLINE",false)) {
            if (AccessControlManager.getInstance().isFeatureIncluded(WebViewActivity.getInstance(), "USE_COUCHDB")) {
                registerInternetCheckBR();
            }
        }

        if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_FORCE_ENABLE_PORTRAIT")) {
            // Force Enable Portrait Mode
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (webview != null) {
            webview.onResume();
        }

        if(bundle!=null && bundle.get("SELECTED_RECORD_ID") != null){
            getKnowledgeItemAttachmentsAndComments(bundle.get("SELECTED_RECORD_ID").toString());}
    }

    /**
     * Mirrors onResume: the receiver is unregistered only if it was registered, and the WebView is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // unregister BR if opened from Offline KO
        if(bundle.getBoolean("IS_FROM_KO_OFFLINE",false)) {
            if (AccessControlManager.getInstance().isFeatureIncluded(WebViewActivity.getInstance(), "USE_COUCHDB")) {
                if(internetCheckReceiver!=null && isBRRegistered)
                    unregisterInternetCheckBR();
            }
        }

        if (webview != null) {
            webview.onPause();
        }
    }





    /**
     * Stops both WebViews and destroys them. The JavaScript bridge is removed from the 3D view
     * first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            webview.stopLoading();
            webview.destroy();
        }
        if (webview3d != null) {
            webview3d.stopLoading();
            webview3d.removeJavascriptInterface("JSHandler");
            webview3d.destroy();
        }
    }
    /**
     * Applies the branded theme; onCreate calls it before setContentView.
     */
    private void setAppTheme() {
        CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme2);
    }


    /**
     * Gets the cookie.
     *
     * @return the cookie
     */
    private String getCookie() {
        // Reads "app_cookie" from the private USER_PREF preferences (mode 0); a missing value
        // gives "".
        SharedPreferences sp = getInstance().getSharedPreferences(
                "USER_PREF", 0);
        String str_cookie = "";
        if (null != sp) {
            str_cookie = sp.getString("app_cookie", "");
            // Drops the 8-character "Cookie: " prefix. For example, "Cookie: a=1" becomes "a=1".
            if (str_cookie.startsWith("Cookie: ")) {
                str_cookie = str_cookie.substring(8);
            }
        }

        return str_cookie;
    }

    /**
     * Compares only host names, ignoring letter case, so the scheme, port and path may differ. A
     * null URL, a null base or an unparsable host gives false.
     */
    private static boolean isSameHost(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }

    /**
     * Opens the connection on a worker thread and blocks the caller in join until it ends. It
     * returns the reported content type, also kept in the type field, or null if anything throws.
     */
    public String getContentType(final String url) {
        final String[] result = new String[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL uri = new URL(url);
                    URLConnection ucon = uri.openConnection();
                    result[0] = null;

                    if (result[0] == null) {
                        result[0] = ucon.getContentType();
                    }

                } catch (Exception e) {
                    System.out.println("robin Exception: " + e.toString());
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
        type = result[0];
        return result[0];
    }

    /**
     * Parses each stored page's JSON into KCOfflineDataModel entries and takes the brand array of
     * the first entry. The inner loop leaves only the array's last brand, and a null is added when
     * the array is empty. The LinkedHashSet drops duplicates but keeps first-seen order before
     * brandlists is rebuilt from it.
     */
    private void getBrandNames(List<OfflineDataModel> offlinePagesList) {
        hlinkedset_brands = new LinkedHashSet<String>();
        Type offlineListDataType = new TypeToken<ArrayList<KCOfflineDataModel>>() {
        }.getType();
        for (OfflineDataModel items : offlinePagesList) {
            offlineList = new Gson().fromJson(items.getSelItemJSON(), offlineListDataType);
            String[] brandnames = offlineList.get(0).getBrandName();
            String idkey = offlineList.get(0).getIdKey();
            String brandName = null;
            for (int i = 0; i < brandnames.length; i++) {
                brandName = brandnames[i];

            }
            hlinkedset_brands.add(brandName);
        }
        brandlists = null;
        brandlists = new ArrayList<String>(hlinkedset_brands);

    }

    /**
     * Back does nothing for release notes. Otherwise it closes this screen and any open guided
     * list, with the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        if (!isItFromReleaseNotes) {
            super.onBackPressed();
            finish();
            if (KCGuidedListActivity.getInstance() != null)
                KCGuidedListActivity.getInstance().finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

    }


    /**
     * Handle AsyncTask Failure Message in UI Thread.
     *
     * @param responseMeta ResponseMeta Object.
     */
    public void handleFailureData(final ResponseMeta responseMeta) {
        try {
            if (responseMeta != null && responseMeta.getAppMessages() != null
                    && responseMeta.getAppMessages().size() > 0) {
                // Joins every short description with a trailing newline. For example, messages "A"
                // and "B" give "A\nB\n". Empty or null message lists show no dialog.
                String messageStr = "";
                for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
                    messageStr = messageStr + responseMeta.getAppMessages().get(i).getShortDesc() + "\n";
                }
                CommonUtilities.getInstance().showDialog(this, null, getString(R.string.info),
                        messageStr, getString(R.string.ok));
            }
        } catch (com.google.gson.JsonSyntaxException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads a linked media file into the record's offline directory while a modal progress
     * dialog is shown, then asks an external app to open it.
     */
    private class DownloadFileAndShow extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String contentURL = null;
        /**
         * The record id and content type come from preferences when the task is constructed; they
         * choose the output directory in both doInBackground and onPostExecute.
         */
        String selected_ko_id = CommonUtilities.getInstance().getPreference(getInstance(), "SELECTED_KO_ID");
        String selectedContentType = CommonUtilities.getInstance().getPreference(getInstance(), "SELECTED_KO_CONTENTTYPE");
        String contentAsString;
        boolean isFileSaved = false;

        public DownloadFileAndShow(AppCompatActivity activity, String url) {
            this.dialog = new ProgressDialog(activity);
            contentURL = url;
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Please wait...");
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... url) {
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            try {
                java.net.URL url1 = new URL(contentURL);
                urlConnection = (HttpURLConnection) url1.openConnection();

                // The read timeout is 10 s and the connect timeout 15 s; either one throws an
                // IOException that ends in a null result.
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                //connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                is = urlConnection.getInputStream();

                // The file is always named "file" plus an extension derived from the MIME type, or
                // ".pdf" when the server sends no type.
                String mimeType = urlConnection.getContentType();
                String file_newname = "file";
                if (mimeType != null)
                    file_newname += "." + FileUtils.getFileExtension(mimeType);
                else
                    file_newname += "." + "pdf";

                File filename = CouchbaseHandler.getInstance().getOutputDirectory(selectedContentType, selected_ko_id, getInstance());

                // The file is written only if the directory was just created or already exists.
                if (filename.mkdirs() || filename.isDirectory()) {

                    InputStream in = null;
                    OutputStream output = null;
                    try {

                        in = urlConnection.getInputStream();
                        String path = filename + "/" + file_newname;
                        // Output stream

                        output = new FileOutputStream(path);
                        byte data[] = new byte[1024];
                        int count;

                        // Copies the stream in 1 KB chunks until read returns -1. isFileSaved is
                        // set only after the whole copy and the close succeed.
                        while ((count = in.read(data)) != -1) {
                            // writing data to file
                            output.write(data, 0, count);
                        }

                        output.close();
                        isFileSaved = true;

                        // closing streams
                        in.close();
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        FileUtils.closeQuietly(output);
                        FileUtils.closeQuietly(in);
                    }

                }
                if (is != null) {
                    is.close();
                }
                // The MIME type is returned so that onPostExecute can rebuild the same file name
                // and pass the type to the viewer.
                return mimeType;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(is);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Nothing is opened unless the copy completed; the progress dialog is dismissed either
            // way.
            if (!isFileSaved) {
                return;
            }
            // Rebuilt exactly as in doInBackground so that the path points at the file that was
            // just written.
            String file_newname = "file";
            if (result != null) {
                file_newname += "." + FileUtils.getFileExtension(result);
            } else {
                file_newname += "." + "pdf";
            }
            File selecteddoc = CouchbaseHandler.getInstance().getOutputDirectory(selectedContentType, selected_ko_id, getInstance());

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is shared through this app's FileProvider authority (package name plus
                // ".provider") with a read-permission grant, typed with the MIME type or
                // "application/pdf".
                intent.setDataAndType(FileProvider.getUriForFile(getInstance(), getPackageName() + ".provider", new File(selecteddoc, file_newname)), result != null ? result : "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent intent1 = Intent.createChooser(intent, "Choose to open");
                // Both branches start a chooser; only the title differs, depending on whether any
                // app resolves the intent.
                if (intent.resolveActivity(getPackageManager()) != null) {

                    startActivity(intent1);

                } else {

                    startActivity(Intent.createChooser(intent,
                            "No App found"));
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feeds folder names to the chooser's ListView and recycles row views through a ViewHolder.
     */
    private class DialogAdapter extends BaseAdapter {
        List<String> brands;

        private AppCompatActivity activity;
        private int rowLayout;
        LayoutInflater inflater;

        public DialogAdapter(AppCompatActivity c, List<String> data) {
            activity = c;
            brands = data;
            this.rowLayout = R.layout.webview_dialogbrandlistview;
            inflater = c.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Row count follows the brand list passed in; a null list would throw here.
            return brands.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * we utilize recycling of child views using previous convertView if possible and not null,
         * otherwise getting inflated with given rowLayout.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;


            if (convertView == null) {
                // inflate view
                convertView = inflater.inflate(rowLayout, parent, false);
                // define data holder object.
                viewHolder = new ViewHolder();
                // from views
                viewHolder.tv = (TextView) convertView.findViewById(R.id.dilog_lv_item);
                // set holder
                convertView.setTag(viewHolder);

            } else {
                // if convertView is not null.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Names are trimmed for display, which matches the trimmed value copied into the text
            // box on tap.
            viewHolder.tv.setText(brands.get(position).toString().trim());

            return convertView;
        }


        /**
         * Caches the row's TextView so that findViewById runs only when the row is first inflated.
         */
        private class ViewHolder {
            TextView tv;
        }

    }
}
