/*
 * Resolves the knowledge record whose id arrives in the launching intent and opens the screen that
 * shows it. onCreate shows a progress dialog and fetches the record from /kb/retrieve, then
 * handleNavigation picks a route from the record's index process type or, when that is null, its
 * content type. Index routes fetch the record again and hand its index page to DownloadImageTask,
 * which parses it with Jsoup off the main thread, marks its list links and leaves the link list
 * and rewritten page in static fields of KCSummeryListFragment before opening
 * KCIndexWebViewActivity. 3D routes first obtain an access token, and topic routes open either a
 * guided list or WebViewActivity. The topic, 3D and guided-list routes finish this activity after
 * starting the next screen.
 */
package com.selvimex.knowledgecenter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.webview.KCGuidedListActivity;
import com.selvimex.androidutils.webview.KcGuidedListAsyncTaskPost;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.GetAccessTokenTask;
import com.selvimex.common.GetAccessTokenTaskListener;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.search.KnowledgeItem;
import com.selvimex.domain.search.KnowledgeItemAdditionalInfo;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.fragment.KCSummeryListFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class KCNavigationActivity extends AppCompatActivity {
    /**
     * Extras of the launching intent. handleNavigationById reads them without a null check, so the
     * intent must carry extras.
     */
    private Bundle extras;
    /**
     * Page last parsed by getUrlFromHtml. It is written on the background thread and read in
     * onPostExecute, where its HTML is copied into KCSummeryListFragment.DOCUMENT.
     */
    Document document2;
    /**
     * Shown in onCreate. It is dismissed once the first retrieve call yields a usable item, or
     * just before the activity finishes on failure.
     */
    ProgressDialog progressDialog;
    /**
     * Record id from the extras. It is reused as the id parameter of every later retrieve call and
     * forwarded as master_EntityId.
     */
    private String masterId;
    private String documentTypes;
    private String docTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window. This activity never sets a content
        // view, so the call is valid here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before the request starts so that it covers the whole first retrieve
        // call.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading please wait...");
        progressDialog.show();
        extras = getIntent().getExtras();
        // The index and topic screens take their assets from the knowledge screens' host, which
        // is this activity when an item is opened from outside the knowledge center.
        if (KnowledgeCenterSpecs.getInstance().getActivityInstance() == null) {
            KnowledgeCenterSpecs.getInstance().setContainerID(this, 0);
        }
        handleNavigationById();
    }

    private void handleNavigationById() {
        // A missing "masterId" extra leaves this null. The first request still goes out with a
        // null id, but every later request method skips its call when masterId is null.
        masterId = extras.getString("masterId");
        AsyncTaskListener asyncTask = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int count) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Stays true unless a SUCCESS response gives a first item with kcInfo. Every other
                // outcome closes the dialog and finishes the activity, including an exception
                // thrown during the Gson conversion.
                boolean isFailed = true;
                if (response != null) {
                    try {
                        if (response.getMeta() != null && response.getMeta().getStatus() != null &&
                                response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null && response.getItems().size() > 0) {
                            Gson gson = Utils.getInstance().getGson();
                            // Writing the first item back to JSON and parsing it as KnowledgeItem
                            // turns it into the typed model, whatever form the response list holds
                            // it in.
                            String strJson = gson.toJson(response.getItems().get(0));
                            KnowledgeItem selectedKnowledgeItem = gson.fromJson(strJson, KnowledgeItem.class);
                            if (selectedKnowledgeItem != null && selectedKnowledgeItem.getKcInfo() != null) {
                                isFailed = false;
                                if (progressDialog != null && !isFinishing()) {
                                    // The dialog is closed before navigation because the index
                                    // route shows its own dialog in DownloadImageTask.
                                    progressDialog.dismiss();
                                }
                                handleNavigation(selectedKnowledgeItem,selectedKnowledgeItem.getKcInfo().getIndexProcessType());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // finish is also gated on !isFinishing, so an activity that is already closing is
                // left alone.
                if (isFailed && progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                    finish();
                }
            }
        };
        Bundle data = new Bundle();
        data.putString("URL", "/kb/retrieve");
        data.putString("REQUEST_TYPE", "GET");
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", masterId);
        GenericAsyncTask gt = new GenericAsyncTask(KCNavigationActivity.this, data, parameters, asyncTask, false);
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        gt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * indexProcessType takes precedence and is matched case-insensitively, so "book" takes the
     * Book route. When it is null, OM and WSM content types load the index page. Any other content
     * type opens the item's own accessUrl as a topic. If both values are null, nothing is opened
     * and the activity stays open without a dialog.
     */
    private void handleNavigation(KnowledgeItem selectedKnowledgeItem, String indexProcessType) {
        KnowledgeItemAdditionalInfo kcInfo = selectedKnowledgeItem.getKcInfo();
        String selcted_id = String.valueOf(selectedKnowledgeItem.getId());
        String contentType = selectedKnowledgeItem.getType();
        String sourceType = selectedKnowledgeItem.getSource();
        if (indexProcessType != null) {
              if (indexProcessType.equalsIgnoreCase("Book")) {
                getIndexHtml(masterId);
            } else if (indexProcessType.equalsIgnoreCase("3DView")) {
                getIndexHtml(masterId, indexProcessType);
            } else {
                // Other index process types fetch the record again so that the topic opens with
                // the accessUrl from that fresh response.
                AsyncTaskListener asyncTask = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskInProgress(int count) {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse response) {
                        if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null &&
                                response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null) {
                            Gson gson = Utils.getInstance().getGson();
                            String strJson = gson.toJson(response.getItems());
                            KnowledgeItem[] kiArray = gson.fromJson(strJson, KnowledgeItem[].class);
                            // Only the first returned item is used. A failed status, an empty
                            // array or a null accessUrl opens nothing and leaves the activity
                            // open.
                            if (kiArray != null && kiArray.length > 0 && kiArray[0] != null && kiArray[0].getAccessUrl() != null) {
                                // If user not logged in && featue id=FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN is available then api will be cpretrieve, else retrieve
                                if (!CommonUtilities.getInstance().isLogeedin(KCNavigationActivity.this) && AccessControlManager.getInstance().isFeatureIncluded(KCNavigationActivity.this, "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
                                    // In the anonymous branch, only URLs containing "s3/retrieve"
                                    // are opened, rewritten to "cpretrieve". For example,
                                    // "/kb/s3/retrieve?id=5" becomes "/kb/cpretrieve?id=5". Any
                                    // other URL is dropped in this branch.
                                    if (kiArray[0].getAccessUrl().contains("s3/retrieve")) {
                                        String accessUrl = kiArray[0].getAccessUrl().replace("s3/retrieve", "cpretrieve");
                                        handleTopicNavigation(kiArray[0].getTitle(), selcted_id, "", accessUrl, contentType, sourceType);

                                    }
                                } else {
                                    handleTopicNavigation(kiArray[0].getTitle(), selcted_id, "", kiArray[0].getAccessUrl(), contentType, sourceType);
                                }
                            }
                        }
                    }
                };

                if (masterId != null) {
                    Bundle data1 = new Bundle();
                    // Anonymous users with FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN call the
                    // cpretrieve endpoint, and everyone else calls retrieve. getIndexHtml applies
                    // the same rule.
                    if (!CommonUtilities.getInstance().isLogeedin(KCNavigationActivity.this) && AccessControlManager.getInstance().isFeatureIncluded(KCNavigationActivity.this, "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
                        data1.putString("URL", "/kb/cpretrieve");
                    } else {
                        data1.putString("URL", "/kb/retrieve");
                    }
                    data1.putString("REQUEST_TYPE", "GET");
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("id", masterId);
                    GenericAsyncTask gt = new GenericAsyncTask(KCNavigationActivity.this, data1, parameters, asyncTask, false);
                    gt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        } else if (contentType != null) {
            if (contentType.equalsIgnoreCase("OM") || contentType.equalsIgnoreCase("WSM")) {
                getIndexHtml(masterId);
            } else {

                handleTopicNavigation(selectedKnowledgeItem.getTitle(), selcted_id, "", selectedKnowledgeItem.getAccessUrl(), contentType, sourceType);
            }
        }
    }

    private void handleTopicNavigation(String summaryText, String selectedRecordId, String koStatus, String accessUrl, String contentType, String sourceType) {
        // A guided list is opened only when ENABLE_GUIDED_MAP is included and the URL contains
        // "/guidedMap/retrieve". Every other case, including a null URL, goes to the web view.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "ENABLE_GUIDED_MAP")) {
            if (accessUrl != null && accessUrl.contains("/guidedMap/retrieve")) {
                getGuidedList(selectedRecordId, summaryText);
            } else {
                openInWebView(summaryText, accessUrl, contentType, sourceType, selectedRecordId, koStatus, "", "");
            }
        } else {
            openInWebView(summaryText, accessUrl, contentType, sourceType, selectedRecordId, koStatus, "", "");
        }
    }

    /**
     * Passing a null type means the 3D branch in the callback can never match, so only the
     * record's indexUrl is used.
     */
    private void getIndexHtml(String masterId) {
        getIndexHtml(masterId, null);
    }

    private void getIndexHtml(String masterId, String indexProcessType) {
        AsyncTaskListener asyncTask = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int count) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null &&
                        response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null) {
                    Gson gson = Utils.getInstance().getGson();
                    String strJson = gson.toJson(response.getItems());
                    KnowledgeItem[] kiArray = gson.fromJson(strJson, KnowledgeItem[].class);
                    if (kiArray != null && kiArray.length > 0) {
                        // A 3DView record is shown in 3D only when kcInfo has an image3dUrl.
                        // Without one, it falls back to the index page when indexUrl is present.
                        if (kiArray[0] != null && indexProcessType != null && indexProcessType.equalsIgnoreCase("3DView") && kiArray[0].getKcInfo() != null && kiArray[0].getKcInfo().getImage3dUrl() != null) {
                            load3DImage(kiArray[0]);
                        } else if (kiArray[0] != null && kiArray[0].getIndexUrl() != null) {
                            // indexUrl is a path relative to the server. With base URL B and index
                            // "/kb/index.html", the task loads B + "/kb/index.html".
                            String URL = CommonUtilities.getInstance().getBaseURL(KCNavigationActivity.this) + kiArray[0].getIndexUrl();
                            // This runs on AsyncTask's default serial executor, unlike the
                            // retrieve calls.
                            new DownloadImageTask().execute(URL);
                        }
                    }
                }
            }
        };
        if (masterId != null) {
            Bundle data1 = new Bundle();
            if (!CommonUtilities.getInstance().isLogeedin(this) && AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
                data1.putString("URL", "/kb/cpretrieve");
            } else {
                data1.putString("URL", "/kb/retrieve");
            }
            data1.putString("REQUEST_TYPE", "GET");
            Map<String, String> parameters1 = new HashMap<>();
            parameters1.put("id", masterId);
            GenericAsyncTask gt = new GenericAsyncTask(this, data1, parameters1, asyncTask, false);
            gt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void openInWebView(String summaryText, String accessUrl, String contentType, String sourceType, String selectedRecordId, String koStatus, String kcRecordTitle, String resultsDetails) {
        // koStatus must be non-null. Every caller in this class passes "", so no preference is
        // saved on these paths.
        if (!koStatus.trim().isEmpty()) {
            CommonUtilities.getInstance().savePreference(this, "SELECTED_KO_STATUS", koStatus);
        }
        String baseURL = CommonUtilities.getInstance().getBaseURL(this);
        Bundle data = new Bundle();
        data.putString("ACCESS_URL", accessUrl);
        data.putString("KC_RECORD_TITLE", summaryText);
        if (contentType != null) {
            data.putString("CONTENT_TYPE", contentType);
        } else {
            data.putString("CONTENT_TYPE", "");
        }
        data.putString("SOURCE_TYPE", sourceType);
        data.putString("KC_SB_TYPE", "KO");
        data.putString("BASE_URL", baseURL);
        data.putString("SELECTED_RECORD_ID", selectedRecordId);
        data.putString("SUMMARY_TEXT", kcRecordTitle);
        data.putString("RESULTS_DETAILS", resultsDetails);
        // With this feature, summaryText is used as the title even when it is null. Without the
        // feature, a null summaryText falls back to the localized smart-block name.
        if (AccessControlManager.getInstance().isFeatureIncluded(KCNavigationActivity.this, "FEATURE_ELECTROLUX_CLIENT")) {
            data.putString("WEBVIEW_TITLE", summaryText);
        } else if (summaryText != null) {
            data.putString("WEBVIEW_TITLE", summaryText);
        } else {
            data.putString("WEBVIEW_TITLE", LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getSmartBlockLocaleCode(), KnowledgeCenterSpecs.getInstance().getSmartBlockName()));
        }
        data.putBoolean("IS_KO", true);
        data.putString("master_EntityId", masterId);
        data.putString("documentTypes", documentTypes);
        data.putString("docTitle", docTitle);
        data.putString("serviceUrl", "/generic/searchResults");
        Intent webViewActivity = new Intent(KCNavigationActivity.this, WebViewActivity.class);
        webViewActivity.putExtras(data);
        // Because finish is in the finally block, the activity closes even if startActivity
        // throws. The exception still propagates.
        try {
            startActivity(webViewActivity);
        } finally {
            finish();
        }
    }

    /**
     * Builds the viewer extras first, then requests an access token. WebViewActivity is started
     * only from the token callback, once the token has been added to those extras.
     */
    private void load3DImage(KnowledgeItem selectedKI) {
        String baseURL = CommonUtilities.getInstance().getBaseURL(this);
        KnowledgeItemAdditionalInfo kcInfo = selectedKI.getKcInfo();
        final Bundle data = new Bundle();
        data.putString("ACCESS_URL", kcInfo.getImage3dUrl());
        data.putString("KC_RECORD_TITLE", selectedKI.getTitle());

        if (selectedKI.getType() != null) {
            data.putString("CONTENT_TYPE", selectedKI.getType());
        } else {
            data.putString("CONTENT_TYPE", "");
        }
        data.putString("SOURCE_TYPE", selectedKI.getSource());
        data.putString("KC_SB_TYPE", "KO");
        data.putString("BASE_URL", baseURL);
        data.putString("SELECTED_RECORD_ID", String.valueOf(selectedKI.getId()));
        data.putString("WEBVIEW_TITLE", selectedKI.getTitle());
        data.putBoolean("IS_KO", true);
        data.putString("master_EntityId", masterId);
        data.putString("documentTypes", documentTypes);
        data.putString("docTitle", docTitle);
        data.putString("indexProcessType", kcInfo.getIndexProcessType());

        final Bundle data1 = new Bundle();
        // Form-encoded body of a client-credentials token request, sent to the service URL below.
        data1.putString("POST_DATA", "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&scope=data:write data:read viewables:read");
        data1.putString("SERVICE_URL", "https://developer.api.autodesk.com/authentication/v1/authenticate");

        // The extras Bundle is final so that the callback can add the token to it after this
        // method returns.
        GetAccessTokenTask gat = new GetAccessTokenTask(this, data1, new GetAccessTokenTaskListener() {
            @Override
            public void onGetAccessTokenTaskStarted() {
            }

            @Override
            public void onGetAccessTokenTaskProgress(int prg) {
            }

            @Override
            public void onGetAccessTokenTaskCompleted(String accessToken) {
                try {
                    // The task result is parsed as JSON. A null or malformed result throws and is
                    // caught, and a result without access_token opens nothing. In either case the
                    // finally block still finishes the activity.
                    JSONObject object = new JSONObject(accessToken);
                    if (object.has("access_token") && object.getString("access_token") != null) {
                        Intent webViewActivity = new Intent(KCNavigationActivity.this, WebViewActivity.class);
                        data.putString("access_token", object.getString("access_token"));
                        webViewActivity.putExtras(data);
                        startActivity(webViewActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }

            }
        });
        gat.execute();
    }

    /**
     * Posts the record id through KcGuidedListAsyncTaskPost. A SUCCESS response whose first item
     * has children opens KCGuidedListActivity. Any other status shows the server messages through
     * handleFailureData. A success with no children opens nothing.
     */
    public void getGuidedList(String selectedRecordId, final String parentTitleTxt) {
        AsyncTaskListener asyncTask = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int count) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                try {
                    if (response != null) {
                        if (response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            try {
                                if (response.getItems() != null) {
                                    Gson gson = new Gson();
                                    String strJson = gson.toJson(response.getItems());
                                    KnowledgeItem[] mainKnowledgeItems = gson.fromJson(strJson,
                                            KnowledgeItem[].class);
                                    if (mainKnowledgeItems != null && mainKnowledgeItems.length > 0) {
                                        List<KnowledgeItem> immediateChildNodes = mainKnowledgeItems[0].getChildren();
                                        if (immediateChildNodes != null && immediateChildNodes.size() > 0) {
                                            Intent intent = new Intent(KCNavigationActivity.this, KCGuidedListActivity.class);
                                            // The child items are passed as a JSON string under
                                            // GUIDED_LIST.
                                            intent.putExtra("GUIDED_LIST", gson.toJson(mainKnowledgeItems[0].getChildren()));
                                            intent.putExtra("IS_IT_FROM_GUIDED_MAP", true);
                                            intent.putExtra("entityName", KnowledgeCenterSpecs.getInstance().getEntiityName());
                                            if (parentTitleTxt != null) {
                                                intent.putExtra("PARENT_GUIDED_LIST_TITLE", parentTitleTxt);
                                            }
                                            try {
                                                startActivity(intent);
                                            } finally {
                                                finish();
                                            }

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            handleFailureData(response.getMeta());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A null record id sends no request at all.
        if (selectedRecordId != null) {
            Bundle data1 = new Bundle();
            data1.putString("SELECTED_RECORD_ID", selectedRecordId);
            KcGuidedListAsyncTaskPost gt = new KcGuidedListAsyncTaskPost(this, data1, asyncTask);
            gt.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }
    }

    /**
     * Joins each message's short description with a trailing newline. For example, "A" and "B"
     * become "A\nB\n", which is shown in an info dialog with an OK button. A null short
     * description is appended as the text "null". A null or empty message list shows nothing.
     */
    public void handleFailureData(ResponseMeta metaData) {
        try {
            if (metaData != null && metaData.getAppMessages() != null && metaData.getAppMessages().size() > 0) {
                String topMessage = "";
                for (int i = 0; i < metaData.getAppMessages().size(); i++) {
                    AppMessage message = metaData.getAppMessages().get(i);
                    topMessage = topMessage + message.getShortDesc() + "\n";
                }

                if (metaData != null && metaData.getAppMessages().size() > 0) {
                    CommonUtilities.getInstance().showDialog(this, null, getString(R.string.MSG_INFO), topMessage, getString(R.string.MSG_OK));
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on DownloadImageTask's background thread and changes document2 in place. It blanks the
     * title, points one stylesheet elsewhere and marks the absolute links inside list items. On
     * any exception it returns the links collected so far, which may be none.
     */
    private ArrayList<String> getUrlFromHtml(String url) {
        ArrayList<String> links = new ArrayList<String>();
        try {
            Elements linkHref = null;
            if (ConnectionManager.getInstance().isInternetAvailable(this)) {
                // Online, the page is fetched with the app cookie attached so that the request
                // carries the app's session.
                document2 = Jsoup.connect(url)
                        .header("Cookie", CommonUtilities.getInstance().getAppCookie(this)).get();
            } else {
                // Offline, the URL is parsed as a Uri and the page is read as UTF-8 from the file
                // FileUtils returns for it.
                document2 = Jsoup.parse(FileUtils.getFile(this, Uri.parse(url)), "UTF-8");
            }
            if (document2 != null) {

                Elements titlebar = document2.select("h1.titlebar");
                if (titlebar != null && titlebar.size() > 0) {
                    Element titlebarelement = titlebar.get(0);
                    if (titlebarelement != null) {
                        // Only a leading text node is cleared, so child elements stay. For
                        // example, <h1 class="titlebar">Title<span>x</span></h1> keeps only the
                        // span.
                        if (titlebarelement.childNodes() != null && titlebarelement.childNodes().size() > 0 && titlebarelement.childNodes().get(0) instanceof TextNode) {
                            TextNode h1node = (TextNode) titlebarelement.childNodes().get(0);
                            if (h1node != null) {
                                h1node.text("");
                            }
                        }
                    }

                }

                Elements linksHeadTag = null;
                Elements getheadTag = document2.select("head");
                if (getheadTag != null) {
                    linksHeadTag = getheadTag.select("link");
                }

                if (linksHeadTag != null) {
                    for (Element linkHead : linksHeadTag) {
                        // The match is case-insensitive, and only the first matching stylesheet
                        // link is changed because of the break.
                        if ((linkHead.attr("href") != null) && linkHead.attr("href").equalsIgnoreCase("AGCOTopic.v3.css")) {
                            linkHead.attr("href", "https://styles.example/styles/Topic.v3.css");
                            break;
                        }
                    }
                }
                // Only a[href] elements under li elements are collected, so anchors outside lists
                // are ignored.
                Elements listHref = document2.select("li");
                if (listHref != null) {
                    linkHref = listHref.select("a[href]");
                }
                if (linkHref != null && linkHref.size() > 0) {
                    for (int i = 0; i < linkHref.size(); i++) {
                        // The "http" prefix also covers https. Relative links are skipped.
                        if (linkHref.get(i).attr("href").startsWith("http")) {
                            if (!links.contains(linkHref.get(i).attr("href"))) {
                                System.out.println("html urls--------------- " + linkHref.get(i).attr("href"));
                                // Each kept link gets a fixed marker plus its index in linkHref.
                                // The anchor's href and id are set the same way, so the stored
                                // list matches the rewritten page. For example, the anchor at
                                // index 2 gets id "2" and an href ending in the marker and "2".
                                links.add(linkHref.get(i).attr("href") + "_balu_" + i);
                                String setUrl = linkHref.get(i).attr("href") + "_balu_" + i;
                                linkHref.get(i).attr("href", setUrl);
                                linkHref.get(i).attr("style", "text-decoration:none");
                                linkHref.get(i).attr("id", i + "");
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return links;
    }

    /**
     * Maps KnowledgeCenterSpecs' item source to a screen title. The five known sources are matched
     * case-insensitively and each passes two string resources to LocalizationHelper. An unknown
     * source is returned as it stands, and a null source gives null.
     */
    private String getLocalizationString() {
       if (KnowledgeCenterSpecs.getInstance().getItemSrc() != null) {
            if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")) {
                return com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleString(this.getString(com.selvimex.knowledgecenter.R.string.KC_Label_Fault_Codes), this.getString(com.selvimex.knowledgecenter.R.string.fault_codes));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                return com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleString(this.getString(com.selvimex.knowledgecenter.R.string.KC_Label_Operator_Manuals), this.getString(com.selvimex.knowledgecenter.R.string.operator_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")) {
                return com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleString(this.getString(com.selvimex.knowledgecenter.R.string.KC_Label_serviceBulletin), this.getString(com.selvimex.knowledgecenter.R.string.service_bulletins));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                return com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleString(this.getString(com.selvimex.knowledgecenter.R.string.KC_Label_Workshop_Manuals), this.getString(com.selvimex.knowledgecenter.R.string.workshop_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")) {
                return com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleString(this.getString(com.selvimex.knowledgecenter.R.string.KC_Label_Assembly_Instructions), this.getString(com.selvimex.knowledgecenter.R.string.assembly_instructions));
            } else {
                return KnowledgeCenterSpecs.getInstance().getItemSrc();
            }
        }
        return null;
    }

    /**
     * Loads the index page and collects its marked links in the background, then opens
     * KCIndexWebViewActivity with them on the main thread.
     */
    public class DownloadImageTask extends AsyncTask<String, ArrayList<String>, ArrayList<String>> {

        /**
         * This dialog belongs to the task and hides the activity's field of the same name.
         */
        private ProgressDialog progressDialog;

        public DownloadImageTask() {
        }

        protected ArrayList<String> doInBackground(String... urls) {
            // Only the first URL argument is used.
            ArrayList<String> links = getUrlFromHtml(urls[0]);
            return links;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KCNavigationActivity.this);
            String loadingMessage = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
            if (loadingMessage == null) {
                progressDialog.setMessage("Loading Please wait...");
            } else {
                progressDialog.setMessage(loadingMessage);
            }
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            // The dialog is not shown on a finishing activity, since Android cannot attach a
            // dialog window to an activity that is going away.
            if (!isFinishing() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> links) {
            try {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                // With no links, a toast appears only when offline. Online, nothing is opened and
                // this activity stays.
                if (links != null && links.size() > 0) {
                    Intent webviewIntent = new Intent(KCNavigationActivity.this, KCIndexWebViewActivity.class);


                    ConnectionManager.getInstance().isInternetAvailable(KCNavigationActivity.this);
                    webviewIntent.putExtra("title", getLocalizationString());

                    // With this feature, the base URL or a second fixed host is stripped from each
                    // link, and links matching neither are dropped. For example, B + "/kb/a.html"
                    // plus the marker and "0" becomes "/kb/a.html" plus the marker and "0".
                    if (AccessControlManager.getInstance().isFeatureIncluded(KCNavigationActivity.this, "FEATURE_UPGRADE_SB_KNOWLEDGE")) {
                        ArrayList<String> listOfUrls = new ArrayList<>();
                        if (links != null && links.size() > 0) {
                            for (int i = 0; i < links.size(); i++) {
                                String innerurl = null;
                                if (links.get(i).contains(CommonUtilities.getInstance().getBaseURL(KCNavigationActivity.this))) {
                                    innerurl = links.get(i).replace(CommonUtilities.getInstance().getBaseURL(KCNavigationActivity.this), "");
                                } else if (links.get(i).contains("https://ccdev.example")) {
                                    innerurl = links.get(i).replace("https://ccdev.example", "");
                                }

                                if (innerurl != null) {
                                    listOfUrls.add(innerurl.trim());
                                }
                            }
                        }
                        // The URL list reaches KCSummeryListFragment through this static field,
                        // not through the intent.
                        KCSummeryListFragment.LIST_OF_URLS = Utils.getInstance().getGson().toJson(listOfUrls);
                        // inner_url is the first entry after prefix stripping, or the first raw
                        // link when no entry was kept.
                        webviewIntent.putExtra("inner_url", listOfUrls.isEmpty() ? links.get(0) : listOfUrls.get(0));

                    } else {
                        KCSummeryListFragment.LIST_OF_URLS = Utils.getInstance().getGson().toJson(links);
                        webviewIntent.putExtra("inner_url", links.get(0));
                    }
                    if (document2 != null) {
                        // Holds the rewritten HTML, with marked anchors and the cleared title, so
                        // that it lines up with LIST_OF_URLS.
                        KCSummeryListFragment.DOCUMENT = document2.toString();
                    }
                    // This route does not finish the activity, so it stays beneath the index
                    // screen.
                    startActivity(webviewIntent);
                } else {
                    if (!ConnectionManager.getInstance().isInternetAvailable(KCNavigationActivity.this)) {
                        Toast.makeText(KCNavigationActivity.this, "Unable to Open,please download again..", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
