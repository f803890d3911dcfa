/*
 * Shows one knowledge-center result and lets the user step through the result list that
 * KCIndexWebViewActivity keeps in its static fields (listOfUrls, currentPosition, inner_url). When
 * online, it loads the remote page in a WebView. PDFs go through a PDF-viewer base URL, and the
 * stored session cookie is sent only to the base-URL host. When offline, it either rewrites a
 * downloaded HTML file so its images and stylesheets point at local copies, or looks up a local
 * file, and opens PDFs and office documents with PDFView or an external opener. The options menu
 * asks the server for attachments and comments, a feedback form or a feedback list, then opens the
 * matching screen.
 */
package com.selvimex.knowledgecenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.webview.KcAttachmentsAndCommentsAsyncTaskPost;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.attachmentandcomments.KCGlobalAttachmentAndComment;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.common.BookDownloadHandler;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.UserSessionInfo;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * onCreate must run before any other method here, because it fills extras, selectedID,
 * zipDownloadEnabled, the views and the cookie fields that the navigation, offline and menu code
 * read. Navigation state lives in KCIndexWebViewActivity's static fields, so this activity and the
 * index activity share it.
 */
public class KCResultDisplayWebViewActivity extends AppCompatActivity {


    WebView webview;
    CookieManager cookieManager;
    /**
     * Session cookie text with any leading "Cookie: " removed; it is assigned only when a base URL
     * is configured, and otherwise stays null.
     */
    String cookieString;
    /**
     * Single header map {"Cookie": cookieString}, built in onCreate only when a base URL exists;
     * while it is null, getHeadersForUrl hands out empty maps instead.
     */
    Map<String,String> cookieMap;
    Button nextIcon;
    Button prevIcon;
    Button kc_result_open;
    TextView text_webView_actionbar_title;
    TextView txt_global_search_icon;
    TextView txt_back_arrow;
    TextView txt_close_icon;
    Typeface typeFace;
    Intent intent;
    /**
     * Holds the last parsed attachment/comment response; moveToGlobalAttachmentsAndComments does
     * nothing while it is null.
     */
    KCGlobalAttachmentAndComment[] kcGlobalAttachmentAndCommentArray;
    /**
     * Read once from the access-control feature list in onCreate; it selects the offline loading
     * strategy and also changes how getFileName strips names and how getLocalPath builds results.
     */
    private boolean zipDownloadEnabled;
    /**
     * Value of the "item_id" extra; offline code uses it as the per-item folder name under the
     * output directory.
     */
    private String selectedID;
    private PDFView pdfViewer;
    /**
     * Launching intent's extras; the feedback form and feedback list read "master_EntityId" from
     * it.
     */
    private Bundle extras;


    /**
     * Loading label, shown when a page starts and hidden when it finishes or a local PDF has been
     * handed to PDFView.
     */
    TextView txtLoading;



    @Override
    public void onBackPressed() {
        // super runs first so this activity finishes, then the reverse slide animation is applied
        // to that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        // Finishing the index and global-search activities through their static references makes
        // back skip straight past them; each reference is checked for null because either screen
        // may never have been opened.
        if(KCIndexWebViewActivity.kcIndexWebViewActivity != null) {
            KCIndexWebViewActivity.kcIndexWebViewActivity.finish();
        }
        if(GlobalSearchResultDisplayActivity.globalSearchResultDisplayActivity != null){
            GlobalSearchResultDisplayActivity.globalSearchResultDisplayActivity.finish();
        }
    }






    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Requests attachments and comments for one record and, on a SUCCESS response with items,
     * stores them in kcGlobalAttachmentAndCommentArray without opening any screen.
     */
    private void getKnowledgeItemAttachmentsAndComments(String selectedRecordId){

        AsyncTaskListener asyncTaskListener = new AsyncTaskListener()
        {
            public void OnTaskStarted()
            {
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            public void OnTaskCompleted(MizeResponse response)
            {

                if(response != null && response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null ){

                    Gson gson = new Gson();

                    // Gson round trip: the response items come back as generic objects, so they
                    // are serialised to JSON again and re-parsed as a typed
                    // KCGlobalAttachmentAndComment array.
                    String valueString = gson.toJson(response.getItems());

                    kcGlobalAttachmentAndCommentArray = gson.fromJson(valueString,KCGlobalAttachmentAndComment[].class);
                    if(kcGlobalAttachmentAndCommentArray != null && kcGlobalAttachmentAndCommentArray.length > 0){
                        KCGlobalAttachmentAndComment kcKnowledgeItemAttachmentAndComment = kcGlobalAttachmentAndCommentArray[0];
                        if(kcKnowledgeItemAttachmentAndComment != null && (kcKnowledgeItemAttachmentAndComment.getComments() == null || kcKnowledgeItemAttachmentAndComment.getComments().size() <= 0) && kcKnowledgeItemAttachmentAndComment.getAttachments() != null){
                            kcKnowledgeItemAttachmentAndComment.getAttachments().size();
                        }
                    }

                }

            }
        };


        if(selectedRecordId != null ){
            final Bundle postData = new Bundle();

            // Only the part before the first "-" is posted; for example "4711-2" sends "4711", and
            // an id without "-" is sent whole.
            String[] val = selectedRecordId.split("-");
            postData.putString("SELECTED_RECORD_ID", val[0]);


            KcAttachmentsAndCommentsAsyncTaskPost routeBookListTask = new KcAttachmentsAndCommentsAsyncTaskPost(KCResultDisplayWebViewActivity.this, postData, asyncTaskListener);

            routeBookListTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }

    }







    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The attachments/comments and feedback-list entries are shown only when the connection
        // check passes at the moment the menu is built, because both need the server; the feedback
        // entry is left visible either way.
        getMenuInflater().inflate(com.selvimex.androidutils.R.menu.menu_kcwebview_activity, menu);
        MenuItem item = menu.findItem(com.selvimex.androidutils.R.id.menu_attachment_comments);

        menu.findItem(com.selvimex.androidutils.R.id.menu_feedback);
        MenuItem feedbackList = menu.findItem(com.selvimex.androidutils.R.id.menu_feedback_list);

        menu.findItem(com.selvimex.androidutils.R.id.menu_favourite);
        menu.findItem(com.selvimex.androidutils.R.id.menu_unfavourite);
        if(ConnectionManager.getInstance().isInternetAvailable(this)){
            item.setVisible(true);
            feedbackList.setVisible(true);
        }else{
            item.setVisible(false);
            feedbackList.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, including ones not matched below, is reported as handled by returning true.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == com.selvimex.androidutils.R.id.menu_attachment_comments) {
            getGlobalAttachmentsAndCommentsForBook();
            return true;
        }else if (item.getItemId() == com.selvimex.androidutils.R.id.menu_feedback) {
            launchFeedBackForm();
            return true;
        }else if (item.getItemId() == com.selvimex.androidutils.R.id.menu_feedback_list) {
            launchFeedBackList();
            return true;
        }
        return true;
    }








    /**
     * Opens the global attachments/comments screen through an implicit action that setPackage
     * confines to this app. An empty array is replaced by a one-element array holding a blank
     * object, so the target always receives at least one entry, serialised as JSON under
     * "KNOWLEDGE_ITEM".
     */
    private void moveToGlobalAttachmentsAndComments(){

        if(kcGlobalAttachmentAndCommentArray != null){
            Intent intent = new Intent("com.selvimex.global_attachments_comments_activity");
            intent.putExtra("IS_KO", true);
            if(kcGlobalAttachmentAndCommentArray.length > 0){
                intent.putExtra("KNOWLEDGE_ITEM", new Gson().toJson(kcGlobalAttachmentAndCommentArray));
            }else{
                KCGlobalAttachmentAndComment gac = new KCGlobalAttachmentAndComment();
                kcGlobalAttachmentAndCommentArray = new KCGlobalAttachmentAndComment[1];
                kcGlobalAttachmentAndCommentArray[0] = gac;
                intent.putExtra("KNOWLEDGE_ITEM", new Gson().toJson(kcGlobalAttachmentAndCommentArray));
            }
            intent.setPackage(getPackageName());
            startActivity(intent);
        }


    }


    /**
     * Asks the server which feedback form applies, then opens VOCFormActivity in mode 4. Inside
     * the callback, the first returned item is converted to a FormDefinition, wrapped in a
     * FormInstance and a VocForm, and filled with the signed-in user's details and the entity id.
     */
    private void launchFeedBackForm(){


        final Gson getGson = new Gson();

        final AsyncTaskListener feedbackformListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse resp) {
                if(resp != null && resp.getMeta() != null && "SUCCESS".equalsIgnoreCase(resp.getMeta().getStatus())){
                    if(resp.getItems() != null && !resp.getItems().isEmpty() && resp.getItems().get(0) != null){
                        // Same Gson round trip as elsewhere: the generic first item is re-parsed
                        // as a FormDefinition.
                        String assignedFeedBackForm = getGson.toJson(resp.getItems().get(0));
                        FormDefinition assignedFormDef = getGson.fromJson(assignedFeedBackForm, FormDefinition.class);
                        VocForm vocForm = new VocForm();
                        FormInstance formInstance = new FormInstance();
                        formInstance.setFormDefinition(assignedFormDef);
                        vocForm.setFormInstance(formInstance);
                        vocForm.setType("Knowledge");
                        UserSessionInfo userInfo = CommonUtilities.getInstance().getUserSessionInfo(KCResultDisplayWebViewActivity.this);
                        if (userInfo != null) {
                            String userId = userInfo.getId();
                            // The session user id must be a decimal string, because Long.parseLong
                            // throws NumberFormatException otherwise; the email is used both as
                            // email and as login id.
                            vocForm.setUserId(Long.parseLong(userId));
                            vocForm.setEmail(userInfo.getEmail());
                            vocForm.setLoginId(userInfo.getEmail());
                            vocForm.setUserName(userInfo.getName());
                        }
                        // The entity id is copied only when the launching intent carried
                        // "master_EntityId", and it too must parse as a long.
                        if (extras.containsKey("master_EntityId")) {
                            String entityID = extras.getString("master_EntityId");
                            vocForm.setEntityId(Long.parseLong(entityID));
                        }

                        vocForm.setEntityType("Knowledge");
                        Intent intent = new Intent(KCResultDisplayWebViewActivity.this, VOCFormActivity.class);
                        intent.putExtra("VOC_FORM_RESP", getGson.toJson(vocForm));
                        intent.putExtra("ACTION_TYPE", LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(com.selvimex.androidutils.R.string.VOC_FB)));
                        intent.putExtra("ACTION_TITLE", LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(com.selvimex.androidutils.R.string.VOC_FB)));
                        intent.putExtra("MODE", 4);
                        startActivity(intent);

                    }
                }
            }
        };

        try{

            // Request body: {"formCategory": localized feedback label, "inspectionType":
            // "Knowledge", "entityLockInfo": {"holdLock": "Y"}}.
            JSONObject formReq = new JSONObject();

            formReq.put("formCategory", LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(com.selvimex.androidutils.R.string.VOC_FB)));
            formReq.put("inspectionType", "Knowledge");

            JSONObject entityLock = new JSONObject();
            entityLock.put("holdLock", "Y");

            formReq.put("entityLockInfo", entityLock);
            final String vocPostingJson = formReq.toString();


            final Bundle postData = new Bundle();
            String searchPath = "/form/definition/applicableForm";
            postData.putString("URL", searchPath);
            postData.putString("postString", vocPostingJson);

            //Fetch the applicable feedback form definition.
            GenericPostDataAsyncTaskPost vocHistoryTask = new GenericPostDataAsyncTaskPost(KCResultDisplayWebViewActivity.this, postData, feedbackformListener);
            // The request runs on a thread pool; the listener above is called when it completes.
            vocHistoryTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL_EXECUTOR);


        }
        catch(Exception e){
            e.printStackTrace();

        }


    }



    /**
     * Builds a lookup search for feedback linked to this knowledge entity and opens
     * LookupSearchResultDisplayActivity for a result with request code 19023. The search holds
     * three attributes: empty text CONTAINS, entity type EQ "Knowledge", and entity id EQ the
     * "master_EntityId" extra.
     */
    private void launchFeedBackList(){

        SearchRequest mSearchRequest = new SearchRequest();
        List<SearchRequestAttribute> mSRequestAttributeList = new ArrayList<SearchRequestAttribute>();

        SearchRequestAttribute sAR1 = new SearchRequestAttribute();
        sAR1.setName("search_text");
        sAR1.setValue("");
        sAR1.setCondition("CONTAINS");
        mSRequestAttributeList.add(sAR1);

        SearchRequestAttribute sAR2 = new SearchRequestAttribute();
        sAR2.setName("master_EntityType");
        sAR2.setValue("Knowledge");
        sAR2.setCondition("EQ");
        mSRequestAttributeList.add(sAR2);


        SearchRequestAttribute sAR3 = new SearchRequestAttribute();
        sAR3.setName("master_EntityId");
        // Without "master_EntityId" the third attribute is still added with condition EQ but no
        // value set.
        if(extras.containsKey("master_EntityId")){
            sAR3.setValue(extras.getString("master_EntityId").toString());
        }

        sAR3.setCondition("EQ");
        mSRequestAttributeList.add(sAR3);

        mSearchRequest.setAttributes(mSRequestAttributeList);


        // Users whose "sb_knowledge_center" group is "company", in any letter case, search the
        // VocForm entity; all others search VocFormUser.
        boolean isBackward = CommonUtilities.getInstance().getGroupName(KCResultDisplayWebViewActivity.this, "sb_knowledge_center").equalsIgnoreCase("company");

        if(isBackward){
            mSearchRequest.setEntityName("VocForm");
        }else{
            mSearchRequest.setEntityName("VocFormUser");
        }

        Intent intent = new Intent(KCResultDisplayWebViewActivity.this, LookupSearchResultDisplayActivity.class);
        // This local bundle shadows the extras field from here on; the field was already read
        // above for the entity id.
        Bundle extras = new Bundle();
        extras.putString("type_of_search", "lookup_search");
        extras.putString("search_request", new Gson().toJson(mSearchRequest));
        extras.putString("dbName", "knowledgecenter.db");
        // The list layout comes from the bundled "feedbacksearchlist.json" asset, passed as JSON
        // text.
        extras.putString("json_name", CommonUtilities.getInstance().getJsonFromLoaddedAssets(KCResultDisplayWebViewActivity.this, "feedbacksearchlist.json"));
        extras.putString("sb_name", "Feedback List");
        intent.putExtras(extras);
        startActivityForResult(intent, 19023);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout and action bar use it.
        setAppTheme();
        setContentView(R.layout.activity_kcresult_display_web_view);




        extras = getIntent().getExtras();




        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        // The icon font is loaded through the activity instance held by KnowledgeCenterSpecs; it
        // is applied to every button and text view that shows an icon glyph.
        typeFace = Typeface.createFromAsset(KnowledgeCenterSpecs.getInstance().getActivityInstance().getAssets(), "fonts/ccmize.ttf");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(R.layout.kc_index_webview_action_bar);
        actionBar.setDisplayShowCustomEnabled(true);

        txt_back_arrow = (TextView) actionBar.getCustomView().findViewById(R.id.text_backarrow_Image);
        txt_back_arrow.setTypeface(typeFace);

        text_webView_actionbar_title = (TextView) actionBar.getCustomView().findViewById(R.id.text_webView_actionbar_title);

        txt_global_search_icon = (TextView) actionBar.getCustomView().findViewById(R.id.txt_global_search_icon);
        txt_close_icon = (TextView) actionBar.getCustomView().findViewById(R.id.txt_close_icon);
        txt_close_icon.setTypeface(typeFace);

        //Find pdfViewer Object Id
        pdfViewer = (PDFView) findViewById(R.id.pdfViewer);

        // Only the close icon is shown in the custom action bar; search and back-arrow are hidden.
        txt_close_icon.setVisibility(View.VISIBLE);
        txt_global_search_icon.setVisibility(View.GONE);
        txt_back_arrow.setVisibility(View.GONE);


        zipDownloadEnabled = AccessControlManager.getInstance().isFeatureIncluded(KCResultDisplayWebViewActivity.this, "FEATURE_ZIP_DOWNLOAD");

        CXBranding.getInstance().setActionBarTitleColor(KCResultDisplayWebViewActivity.this, text_webView_actionbar_title);
        CXBranding.getInstance().setActionBarBackArrowColor(KCResultDisplayWebViewActivity.this, txt_global_search_icon);
        CXBranding.getInstance().setActionBarBackArrowColor(KCResultDisplayWebViewActivity.this, txt_close_icon);
        CXBranding.getInstance().setActionBarBackArrowColor(KCResultDisplayWebViewActivity.this, txt_back_arrow);
        CXBranding.getInstance().setActionBarColor(KCResultDisplayWebViewActivity.this, actionBar.getCustomView());

        text_webView_actionbar_title.setText(BookDownloadHandler.getInstance().getLocalizationString(this));


        intent = getIntent();

        txtLoading=(TextView)findViewById(R.id.txtLoading);

        // "inner_url" may carry a "_balu_" suffix, for example "page.html_balu_3"; only the part
        // before it, "page.html", is loaded online. The try block also catches the exception
        // raised when the extra is absent and url is null.
        selectedID = intent.getStringExtra("item_id");
        String url = intent.getStringExtra("inner_url");

        try {
            if (url.indexOf("_balu_") != -1) {
                url = url.split("_balu_")[0];
            }

        }
        catch (Exception e) {

            e.printStackTrace();
        }


        webview = (WebView) findViewById(R.id.kc_result_display_webview);

        prevIcon = (Button) findViewById(R.id.prevIcon);
        prevIcon.setTypeface(typeFace);
        nextIcon = (Button) findViewById(R.id.nextIcon);
        nextIcon.setTypeface(typeFace);
        // Navigation buttons are hidden at the ends of the shared list: with five URLs, position 0
        // hides previous and position 4 hides next.
        if(KCIndexWebViewActivity.currentPosition == 0){
            prevIcon.setVisibility(View.GONE);
        }
        if(KCIndexWebViewActivity.currentPosition == KCIndexWebViewActivity.listOfUrls.size()-1){
            nextIcon.setVisibility(View.GONE);
        }

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);

        // Cookie setup needs a base URL. Session cookies are cleared, the stored cookie is set for
        // the base URL and synced, and the same value is kept as a header map for explicit loads.
        String baseURL = CommonUtilities.getInstance().getBaseURL(this);
        if(baseURL != null) {
            CookieSyncManager.createInstance(this);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();

            cookieString = getCookie();
            cookieManager.setCookie(baseURL, cookieString);


            CookieSyncManager.getInstance().sync();
            cookieMap = new HashMap<String,String>();
            cookieMap.put("Cookie", cookieString);
        }
        // Mixed-content mode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (ConnectionManager.getInstance().isInternetAvailable(this)) {

                // PDF URLs are appended to the PDF-viewer base URL; other URLs become absolute if
                // they start with "/", and receive the cookie header only when they point at the
                // base-URL host.
                if (url.contains(".pdf")) {

                    webview.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(this) + url, cookieMap);
                } else {

                    webview.loadUrl(toAbsoluteUrl(url), getHeadersForUrl(toAbsoluteUrl(url)));
                }


        } else {

            // The raw extra is read again, suffix included, because getHtmlData and getOfflineUrl
            // strip "_balu_" themselves.
            String intenturl = intent.getStringExtra("inner_url");

            if (zipDownloadEnabled) {

                if (intenturl != null && !intenturl.isEmpty()) {

                    String path = getHtmlData(intenturl);

                    if (path != null) {

                        // ".xlsx" must be tested before ".xls", because a name like "report.xlsx"
                        // also contains ".xls". In the same way, ".doc" also matches ".docx"
                        // files.
                        if (path.contains(".pdf")) {

                            openFile(path, "pdf");
                        } else if (path.contains(".xlsx")) {

                            openFile(path, "xlsx");
                        } else if (path.contains(".xls")) {

                            openFile(path, "xls");
                        } else if (path.contains(".doc")) {

                            openFile(path, "doc");
                        } else {

                            webview.loadUrl(path);
                        }
                    } else {
                        webview.loadUrl(path);
                    }
                }

            } else {

                // Without the zip feature the page is found by getOfflineUrl and loaded only when
                // it returns a non-empty path; a null result loads nothing.
                String offlineUrl = getOfflineUrl(intenturl);

                if (offlineUrl != null && !offlineUrl.isEmpty()) {

                    webview.loadUrl(offlineUrl.toString());
                }

            }

        }


        kc_result_open = (Button) findViewById(R.id.kc_result_open);
        kc_result_open.setTypeface(typeFace);
        // Unlike back and close, this button finishes only this activity and leaves the index and
        // search screens open.
        kc_result_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });


        // Back arrow and close icon both route through onBackPressed, so they also finish the
        // index and global-search activities.
        txt_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txt_close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        webview.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A followed link without "Expires" becomes the new shared position, looked up
                // through the index activity. It is recorded with "_balu_" and that position
                // appended, the same format listOfUrls entries use.
                if(!url.contains("Expires")){
                    KCIndexWebViewActivity.currentPosition = KCIndexWebViewActivity.kcIndexWebViewActivity.getCurrentPositionFromSearchResults(url);
                    KCIndexWebViewActivity.inner_url = url + "_balu_" + KCIndexWebViewActivity.currentPosition;
                }

                // The cookie is attached only to base-URL hosts, so other sites never receive the
                // session cookie.
                if(cookieString != null && !cookieString.isEmpty() && isBaseUrlHost(url)){

                    cookieManager.setCookie(url, cookieString);
                }

                // The WebView loads the link itself with the per-host headers; returning true
                // stops the WebView from also loading it without them.
                webview.loadUrl(url, getHeadersForUrl(url));

                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                txtLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                txtLoading.setVisibility(View.GONE);
            }

        });


        // Steps back one entry in the shared list. The position is only decremented when it is at
        // least 1, and previous is hidden on reaching 0. The method returns early, leaving the
        // page unchanged, if the list is null, too short or holds null at that position. Otherwise
        // it loads the page with the same online and offline rules as onCreate and shows next
        // again.
        prevIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String path;
                    if (KCIndexWebViewActivity.currentPosition >= 1) {
                        KCIndexWebViewActivity.currentPosition--;

                        if (KCIndexWebViewActivity.currentPosition == 0) {
                            prevIcon.setVisibility(View.GONE);
                        }

                        if (KCIndexWebViewActivity.currentPosition < 0 || KCIndexWebViewActivity.listOfUrls == null || KCIndexWebViewActivity.listOfUrls.size() <= KCIndexWebViewActivity.currentPosition || KCIndexWebViewActivity.listOfUrls.get(KCIndexWebViewActivity.currentPosition) == null) {
                            return;
                        }

                        KCIndexWebViewActivity.inner_url = KCIndexWebViewActivity.listOfUrls.get(KCIndexWebViewActivity.currentPosition);
                        nextIcon.setVisibility(View.VISIBLE);

                        String url = KCIndexWebViewActivity.listOfUrls.get(KCIndexWebViewActivity.currentPosition);
                        if (url.indexOf("_balu_") != -1) {
                            url = url.split("_balu_")[0];
                        }

                        if (ConnectionManager.getInstance().isInternetAvailable(KCResultDisplayWebViewActivity.this)) {

                                if (url.contains(".pdf")) {

                                    webview.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(KCResultDisplayWebViewActivity.this) + url, cookieMap);
                                } else {

                                    webview.loadUrl(toAbsoluteUrl(url), getHeadersForUrl(toAbsoluteUrl(url)));
                                }

                        } else {

                            if (zipDownloadEnabled) {

                                path = getHtmlData(url);

                                if (path != null) {
                                    if (path.contains(".pdf")) {

                                        openFile(path, "pdf");
                                    } else if (path.contains(".xlsx")) {

                                        openFile(path, "xlsx");
                                    } else if (path.contains(".xls")) {

                                        openFile(path, "xls");
                                    } else if (path.contains(".doc")) {

                                        openFile(path, "doc");
                                    } else {

                                        webview.loadUrl(path);
                                    }
                                } else {

                                    webview.loadUrl(path);
                                }
                            } else {

                                String offlineUrl = getOfflineUrl(url);

                                webview.loadUrl(offlineUrl);
                            }
                        }
                    }

                }catch (Exception e){

                    e.printStackTrace();

                }

            }
        });


        // Steps forward one entry. The position is incremented only while it is below the last
        // index, so on the last entry it stays put. Next is hidden once the position reaches the
        // last index, and the method returns if the position is out of range or the entry is null.
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String path;
                if (KCIndexWebViewActivity.listOfUrls != null && KCIndexWebViewActivity.currentPosition < KCIndexWebViewActivity.listOfUrls.size()-1) {
                    KCIndexWebViewActivity.currentPosition++;
                }
                if(KCIndexWebViewActivity.currentPosition == KCIndexWebViewActivity.listOfUrls.size()-1){
                    nextIcon.setVisibility(View.GONE);
                }

                if(KCIndexWebViewActivity.currentPosition >= KCIndexWebViewActivity.listOfUrls.size() || KCIndexWebViewActivity.listOfUrls.get(KCIndexWebViewActivity.currentPosition) == null){
                    return;
                }
                // The shared inner_url keeps the stored entry, suffix included, while the local
                // url below is stripped for loading.
                KCIndexWebViewActivity.inner_url = KCIndexWebViewActivity.listOfUrls.get(KCIndexWebViewActivity.currentPosition);
                prevIcon.setVisibility(View.VISIBLE);

                String url = KCIndexWebViewActivity.listOfUrls.get(KCIndexWebViewActivity.currentPosition);
                if(url.indexOf("_balu_") != -1){
                    url = url.split("_balu_")[0];
                }
                if(ConnectionManager.getInstance().isInternetAvailable(KCResultDisplayWebViewActivity.this)){

                        if(url.contains(".pdf")) {

                            webview.loadUrl(CommonUtilities.getInstance().getPDFViewerBaseUrl(KCResultDisplayWebViewActivity.this) + url);
                        }
                        else {

                            webview.loadUrl(toAbsoluteUrl(url), getHeadersForUrl(toAbsoluteUrl(url)));
                        }

                }else{

                    if(zipDownloadEnabled) {

                        path = getHtmlData(url);

                        if (path != null) {
                            if (path.contains(".pdf")) {

                                openFile(path, "pdf");
                            } else if (path.contains(".xlsx")) {

                                openFile(path, "xlsx");
                            } else if (path.contains(".xls")) {

                                openFile(path, "xls");
                            } else if (path.contains(".doc")) {

                                openFile(path, "doc");
                            } else {

                                webview.loadUrl(path);
                            }
                        } else {

                            webview.loadUrl(path);
                        }
                    }else{

                        String offlineUrl = getOfflineUrl(url);
                        webview.loadUrl(offlineUrl);
                    }
                }

            }
        });

    }

    private void setAppTheme() {

        // Applies the branded theme, with BlueActionBarTheme as the style passed to the branding
        // helper.
        CXBranding.getInstance().setAppTheme(KCResultDisplayWebViewActivity.this, R.style.BlueActionBarTheme);
    }

    /**
     * Reads "app_cookie" from the private "USER_PREF" preferences and drops an 8-character
     * "Cookie: " prefix, so "Cookie: sid=1" becomes "sid=1". An absent value yields an empty
     * string.
     */
    private String getCookie() {
        String cookie = "";
        SharedPreferences prefs = this.getSharedPreferences("USER_PREF", MODE_PRIVATE);
        if (prefs != null) {
            cookie = prefs.getString("app_cookie", "");
            if(cookie.startsWith("Cookie: ")) {
                cookie = cookie.substring(8);
            }
        }
        return cookie;
    }

    /**
     * Compares only the hosts of the two URLs, ignoring case, scheme, port and path. It returns
     * false when either URL is null or the link has no host, as relative or file URLs do.
     */
    private boolean isBaseUrlHost(String url) {
        String baseURL = CommonUtilities.getInstance().getBaseURL(this);
        if (url == null || baseURL == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(baseURL).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * Index links made relative to the base URL (FEATURE_UPGRADE_SB_KNOWLEDGE) load from the base
     * URL.
     */
    private String toAbsoluteUrl(String url) {
        // A path such as "/kb/page.html" gets the base URL prepended; null or already absolute
        // URLs are returned unchanged.
        return url != null && url.startsWith("/") ? CommonUtilities.getInstance().getBaseURL(this) + url : url;
    }

    /**
     * Returns the shared cookie header map for base-URL hosts and a new empty map for every other
     * URL, or when no cookie map was built.
     */
    private Map<String,String> getHeadersForUrl(String url) {
        if (cookieMap != null && isBaseUrlHost(url)) {
            return cookieMap;
        }
        return new HashMap<String,String>();
    }


    /**
     * PDFs are shown in the embedded PDFView, and the WebView is hidden. Every other type is
     * passed to Utils.openFile, with the WebView left visible.
     */
    private void openFile(String url,String type){
        //receive file extension and open file from private directory
        if(type.equalsIgnoreCase("pdf")){

            pdfViewer.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            // Only "%20" is decoded back to spaces before building the File; other percent escapes
            // stay as they are.
            if(url !=null && url.contains("%20")){
                url = url.replaceAll("%20", " ");
            }
            File destinationPath = new File(url.trim());
            // FileProvider needs the authority "<package>.provider", and the file must lie inside
            // a path that provider is configured for; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri path = FileProvider.getUriForFile(KCResultDisplayWebViewActivity.this, getApplicationContext().getPackageName() + ".provider", destinationPath);
            pdfViewer.fromUri(path)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                    .spacing(5)
                    .load();
            // The loading label is hidden straight away, because a PDFView load does not trigger
            // the WebView page callbacks.
            txtLoading.setVisibility(View.GONE);
        }else{
            pdfViewer.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            Utils.getInstance().openFile(KCResultDisplayWebViewActivity.this, url, type);

        }

    }

    /**
     * Builds the local copy of a page for the zip-download mode. The path is the item's output
     * folder plus the derived file name. Document paths are returned as they are, while HTML is
     * parsed with Jsoup, rewritten to local resources and saved over itself. If an IOException
     * occurs, the stripped URL is returned unchanged.
     */
    private String getHtmlData(String url)
    {

        try
        {
            if( url != null && url.contains("_balu_") ) {
                if( url.contains("_balu_") ) {
                    String[] val = url.split("_balu_");
                    url = val[0];
                }
            }

            // The SB type name, derived from the current item source, selects the storage folders
            // used below.
            String sbTypeName = CouchbaseHandler.getInstance().getSBTypeNameFromSBSrc(KnowledgeCenterSpecs.getInstance().getItemSrc());

            String filePath = CouchbaseHandler.getInstance().getOutputDirectoryPath(sbTypeName, selectedID, webview.getContext()) + getFileName(url);

            // Documents need no rewriting; the plain file path is returned, and the caller picks
            // the opener from its extension.
            if(url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xlsx") || url.contains(".xls")){

                return filePath;
            }
            Document doc = Jsoup.parse(new File(filePath), "UTF-8");
            Elements img = doc.getElementsByTag("img");
            for (Element element : img)
            {

                String src = element.attr("src");

                if (src != null && getFileName(src) != null)
                {

                    String LocalPath = CouchbaseHandler.getInstance().getOutputDirectoryPath(sbTypeName, selectedID, webview.getContext()) + getFileName(src);

                    // Logo and thumb-up/down images are shared, so they point at the SB type
                    // folder instead of the per-item folder.
                    if(src.contains("logo") || src.contains("Thumbup_on") || src.contains("Thumbdown_on")){

                        LocalPath = CouchbaseHandler.getInstance().getSBTypeDirectory(sbTypeName, webview.getContext()) + "/" + getFileName(src);
                    }
                    element.attr("src", LocalPath);
                }
            }

            // Every stylesheet link is redirected to a file of the same name in the shared SB type
            // folder.
            Elements linkTags = doc.getElementsByTag("link");
            for(Element linkTag : linkTags){

                String name = getFileName(linkTag.attr("href"));
                String LocalPath = CouchbaseHandler.getInstance().getSBTypeDirectory(sbTypeName, webview.getContext()) + "/" + name;

                linkTag.attr("href", LocalPath);
            }

            return saveEditedHtml(doc.html(), filePath);

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Derives the local file name for a URL. For base-URL links it keeps the text from the last
     * "/" onward, and it returns null if that slash is at index 0. Other URLs go through
     * getDLFileName.
     */
    private String getFileName(String url){

        String htmlFileName = null;

        if(url.contains(CommonUtilities.getInstance().getBaseURL(this))){

            int startIndex = url.lastIndexOf("/");
            if(startIndex > 0){
                String name = url.substring(startIndex, url.length());
                if(zipDownloadEnabled){

                    // In zip mode only slashes are removed, so "/page1.html" becomes "page1.html".
                    htmlFileName = name.replaceAll("[/]", "");

                }else{

                    // The character class removes every '.', 'h', 't', 'm', 'l' and '/' anywhere
                    // in the name, not just the extension; "/4711.html" becomes "4711".
                    htmlFileName = name.replaceAll("[.html/]", "");
                }
                System.out.println("jordan file name ===" + htmlFileName);
            }

        }else{

            htmlFileName = getDLFileName(url);
        }

        return htmlFileName;
    }

    /**
     * Takes the last path segment; for example "a/b.pdf?x=1" gives "b.pdf". A blank segment is
     * replaced by the URL's hashCode as text. A segment that starts with "?", such as "?id=42",
     * yields the text after the last "=", here "42". A null URL gives null.
     */
    public String getDLFileName(String url) {


        String fileName;
        if(url != null) {
            fileName = url.substring(url.lastIndexOf('/') + 1);
            if (fileName.trim().length() == 0)
                fileName = String.valueOf(url.hashCode());

            if(fileName.contains("?")) {

                String temp = fileName.substring(0, fileName.indexOf("?"));
                if(temp.equals("") && fileName.contains("?"))
                    fileName = fileName.substring(fileName.lastIndexOf('=') + 1);
                else
                    fileName = temp;
            }


        }else{

            fileName = null;
        }

        return fileName;
    }

    /**
     * Replaces the file at path with the edited HTML, deleting any old copy first, and returns its
     * local URL via getLocalPath. The bytes use the platform default charset. Because the method
     * is synchronized on the activity, two saves cannot interleave.
     */
    private synchronized String saveEditedHtml(String docBody, String path) throws IOException
    {

        File outputFile = new File(path);
        if (outputFile.exists())
        {
            outputFile.delete();
        }

        outputFile.createNewFile();
        FileOutputStream fOut = new FileOutputStream(outputFile);
        fOut.write(docBody.getBytes());
        fOut.flush();
        fOut.close();

        return getLocalPath(outputFile.getAbsolutePath());
    }

    private String getLocalPath(String path){

        if(path != null) {

            if(zipDownloadEnabled){

                return "file://" + path;
            }else{

                File df = new File(path);
                // listFiles returns null when path is not a readable directory, so the method
                // falls through to return null.
                File[] listFiles = df.listFiles();

                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; i++) {

                        if(listFiles[i].getName().contains(".html")) {
                            return "file://" + path + listFiles[i].getName();
                        }else if(listFiles[i].getName().contains(".pdf")) {

                            openFile(path + listFiles[i].getName(), "pdf");
                            return null;

                        }
                    }
                }

            }

        }

        return null;
    }

    /**
     * Finds the local page for the offline, non-rewriting case. The "_balu_" suffix is stripped
     * and a file name derived, returning null if none can be made. In zip mode the result is the
     * item folder plus that name; otherwise the folder named after the file under the SB type is
     * scanned for an HTML or PDF file.
     */
    private String getOfflineUrl(String intenturl){

        String temp[] = new String[1];

        if (intenturl.contains("_balu_")) {
            temp = intenturl.split("_balu_");
        }else{

            temp[0] = intenturl;
        }

        String htmlFileName = getFileName(temp[0]);

        if(temp == null || htmlFileName == null) {

            return null;
        }

        String sbTypeName = CouchbaseHandler.getInstance().getSBTypeNameFromSBSrc(KnowledgeCenterSpecs.getInstance().getItemSrc());

        String sbTypePath = CouchbaseHandler.getInstance().getOutputDirectoryPath(sbTypeName, htmlFileName, KCResultDisplayWebViewActivity.this);

        String directoryPath = CouchbaseHandler.getInstance().getOutputDirectoryPath(sbTypeName, selectedID, KCResultDisplayWebViewActivity.this);

        String filePath = directoryPath + htmlFileName;

        String path = null;

        if(zipDownloadEnabled){

            path = getLocalPath(filePath);
        }else{

            path = getLocalPath(sbTypePath);
        }

        return path;

    }

    /**
     * Reads the current shared list entry. When it carries "_balu_", the suffix is dropped and the
     * second piece of a split on "=" is used, so "x?path=/a/b_balu_2" gives "/a/b". Entries
     * without the suffix are returned whole. Any exception, such as an out-of-range position, is
     * printed and null is returned.
     */
    private String getPathForCurrentURL(){
        String url = null;
        try {

            url = KCIndexWebViewActivity.listOfUrls.get(KCIndexWebViewActivity.currentPosition);
            if (url != null) {

                if (url.indexOf("_balu_") != -1) {
                    url = url.split("_balu_")[0];

                    String[] nameArray = url.split("=");
                    if(nameArray != null && nameArray.length > 1){
                        url = nameArray[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Sends a GET to "/kb/retrieve" with the current entry's path as a property. A response with
     * any status opens the attachments/comments screen, but only a SUCCESS with items replaces the
     * stored array. Otherwise the screen shows the previous array, or nothing opens if none was
     * stored yet.
     */
    private void getGlobalAttachmentsAndCommentsForBook() {
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener()
        {
            public void OnTaskStarted()
            {
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            public void OnTaskCompleted(MizeResponse response)
            {

                if(response != null && response.getMeta() != null && response.getMeta().getStatus() != null){
                   if(response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") &&  response.getItems() != null){


                       Gson gson = new Gson();

                       String valueString = gson.toJson(response.getItems());

                       kcGlobalAttachmentAndCommentArray = gson.fromJson(valueString,KCGlobalAttachmentAndComment[].class);

                   }
                    moveToGlobalAttachmentsAndComments();
                }

            }
        };


        String url = getPathForCurrentURL();

        if(url != null){
            final Bundle postData = new Bundle();
            Map<String, String> properties = new HashMap<>();
            properties.put("path",url);
            postData.putString("REQUEST_TYPE", "GET");
            postData.putString("URL", "/kb/retrieve");
            GenericAsyncTask routeBookListTask = new GenericAsyncTask(KCResultDisplayWebViewActivity.this, postData, properties, asyncTaskListener, false);
            routeBookListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }




}
