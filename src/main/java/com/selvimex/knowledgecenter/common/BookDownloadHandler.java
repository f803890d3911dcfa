/*
 * Downloads knowledge-center books for offline use and opens them in an in-app web view. A
 * download starts at downloadBook. It asks the server for the book's index URL and hands it to
 * DownloadHtmlManager. When that finishes, it asks for a cached-book zip and runs
 * DownloadZipAsyncTask, which downloads the zip, unpacks it into a per-item folder and saves a
 * Couchbase record. Opening starts at loadIndexFile. It finds the index online or on disk, and
 * OpenBookTask parses it with Jsoup, rewrites its links and starts KCIndexWebViewActivity. Shared
 * state lives in the singleton's fields, in static fields of KCSummeryListFragment and in
 * KnowledgeCenterSpecs, whose item source must be set before most calls.
 */
package com.selvimex.knowledgecenter.common;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadHtmlManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.common.UpdateListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.search.KnowledgeItem;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.fragment.KCSummeryListFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import models.UserSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class BookDownloadHandler {
    /**
     * Created eagerly and returned by getInstance, so every caller shares the same document2,
     * progressDialog and dialog fields.
     */
    public static BookDownloadHandler instance = new BookDownloadHandler();
    /**
     * Last index document parsed by getUrlFromHtml on a background thread, with its hrefs already
     * rewritten. OpenBookTask.onPostExecute reads it on the UI thread. Being shared, a later parse
     * replaces it for every caller.
     */
    org.jsoup.nodes.Document document2;
    private ProgressDialog progressDialog;
    /**
     * Dialog most recently built by setupDialog. The close button's listener reads this field when
     * clicked, so it acts on whichever dialog setupDialog built last.
     */
    Dialog dialog = null;

    /**
     * Private so that getInstance and the public instance field are the only ways to reach the
     * object.
     */
    private BookDownloadHandler() {

    }

    public static BookDownloadHandler getInstance() {
        return instance;
    }


    /**
     * A null model is ignored, and the listener is never called. Otherwise the listener fires only
     * at the end of the chain getIndexUrl, startDownloadingRecord, retrieveCacheBooks and
     * DownloadZipAsyncTask, and only when the zip unpacked.
     */
    public void downloadBook(final AppCompatActivity activity, final KCResultsListModel kcResultsListModel, final UpdateListener updateListener) {
        if (kcResultsListModel != null) {
            getIndexUrl(activity, kcResultsListModel, updateListener);
        }
    }

    /**
     * Opens a book whose record is known. When online it asks the server for the index URL and
     * then runs OpenBookTask on it. When offline it builds a local file URI from the Couchbase
     * record instead. A null id does nothing.
     */
    public void loadIndexFile(final AppCompatActivity activity, String id, final com.couchbase.lite.Document selectedDoc) {
        AsyncTaskListener taskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse result) {
                // Anything but a case-insensitive SUCCESS status, including a null result or null
                // meta, ends here with no message to the user.
                if (result != null && result.getMeta() != null && result.getMeta().getStatus() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    //Success
                    if (result.getItems() != null) {
                        // The untyped items are written back to JSON and read again as
                        // KnowledgeItem[], which turns them into typed objects. Only the first
                        // item is used.
                        String json = Utils.getInstance().getGson().toJson(result.getItems());
                        if (json != null) {
                            KnowledgeItem[] items = Utils.getInstance().getGson().fromJson(json, KnowledgeItem[].class);
                            if (items != null && items.length > 0 && items[0] != null) {
                                if (items[0].getIndexUrl() != null) {
                                    // Plain concatenation with no separator added, so the index
                                    // URL must be shaped to follow the base URL directly.
                                    String indexFileUrl = CommonUtilities.getInstance().getBaseURL(activity) + items[0].getIndexUrl();
                                    OpenBookTask openBookTask = new OpenBookTask(activity, selectedDoc);
                                    openBookTask.execute(indexFileUrl);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };

        if (id != null) {
            Bundle bundle = new Bundle();
            // Only a user who is not logged in and has this feature enabled gets the cpretrieve
            // endpoint. Every other case uses the regular retrieve endpoint.
            if (!CommonUtilities.getInstance().isLogeedin(activity) && AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
                bundle.putString("URL", "/kb/cpretrieve");
            } else {
                bundle.putString("URL", "/kb/retrieve");
            }
            bundle.putString("REQUEST_TYPE", "GET");
            Map<String, String> params = new HashMap<>();
            params.put("id", id);

            // Connectivity is checked here and again inside getUrlFromHtml. If it changes in
            // between, the URL built on one path is read the other way.
            if (ConnectionManager.getInstance().isInternetAvailable(activity)) {
                // Executes the AsyncTask passing the activity instance and the other parameters along
                GenericAsyncTask genericAsyncTask = new GenericAsyncTask(activity, bundle, params, taskListener, false);
                // Running on the thread pool executor lets this request run alongside other
                // AsyncTasks instead of queuing behind them on the default serial executor.
                genericAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline with no record, or with a record that has no id property, nothing is
                // opened and the user gets no message.
                if (selectedDoc != null && selectedDoc.getProperty("id") != null) {
                    // getPathOfHtml returns an empty string when no local index is found. The task
                    // then gets an empty path, finds no links and shows the download-again toast.
                    String indexFileUrl = getPathOfHtml(activity, selectedDoc.getProperty("id").toString());
                    OpenBookTask openBookTask = new OpenBookTask(activity, selectedDoc);
                    openBookTask.execute(indexFileUrl);
                }
            }
        }
    }

    /**
     * Parses an index page off the UI thread, then on the UI thread hands the link list and
     * document to the web-view screen. A spinner is shown between the two steps.
     */
    public class OpenBookTask extends AsyncTask<String, ArrayList<String>, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            // Only the first argument is read. getUrlFromHtml fetches it over HTTP or reads it as
            // a file URI depending on connectivity at that moment.
            ArrayList<String> urlsList = getUrlFromHtml(mActivity, strings[0]);
            return urlsList;
        }

        @Override
        protected void onPreExecute() {
            // Assigns this task's own progressDialog field, declared below, which shadows the
            // outer class field. closeProgressbar never touches this one.
            progressDialog = new ProgressDialog(mActivity);
            String progressMsg = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
            if (progressMsg == null) {
                // Fallback text used when no localized loading message is available.
                progressDialog.setMessage("Loading Please wait...");
            } else {
                progressDialog.setMessage(progressMsg);
            }
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            // Skips showing the dialog when the activity is already finishing, so no window is
            // attached to an activity that is going away.
            if (!mActivity.isFinishing() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<String> result) {
            try {
                // The spinner is dismissed before any other step, so an exception later in this
                // block still leaves it closed.
                if (progressDialog != null && !mActivity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // An empty list means the fetch or parse failed, or no http links were found.
                // Online, nothing more happens. Offline, a toast asks the user to download again.
                if (result != null && result.size() > 0) {
                    Intent mIntent = new Intent(mActivity, KCIndexWebViewActivity.class);
                    boolean isNetAvailable = ConnectionManager.getInstance().isInternetAvailable(mActivity);
                    // The screen title comes from the current item source through
                    // getLocalizationString, and it may be null when no item source is set.
                    mIntent.putExtra("title", getLocalizationString(mActivity));
                    // With this feature on, each URL has its host prefix stripped so the view
                    // receives relative paths. An entry matching neither prefix is dropped.
                    if (AccessControlManager.getInstance().isFeatureIncluded(mActivity, "FEATURE_UPGRADE_SB_KNOWLEDGE")) {
                        ArrayList<String> results = new ArrayList<>();
                        if (result != null && result.size() > 0) {
                            for (int i = 0; i < result.size(); i++) {
                                String replacedString = null;
                                // The base URL is tried first and the fixed host second. replace
                                // removes every occurrence, not only a leading one. For example,
                                // "<base>/kb/a.html_balu_3" becomes "/kb/a.html_balu_3".
                                if (result.get(i).contains(CommonUtilities.getInstance().getBaseURL(mActivity))) {
                                    replacedString = result.get(i).replace(CommonUtilities.getInstance().getBaseURL(mActivity), "");
                                } else if (result.get(i).contains("https://dev-server.example")) {
                                    replacedString = result.get(i).replace("https://dev-server.example", "");
                                }
                                if (replacedString != null) {
                                    results.add(replacedString.trim());
                                }
                            }
                        }
                        // If every entry was dropped, "results" is empty and the book cannot be
                        // opened, so the user is told instead.
                        if (results.isEmpty()) {
                            Toast.makeText(mActivity, "Unable to Open,please download again..", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The list travels to the web-view screen as a JSON array in a static
                        // field, not as an intent extra. The first entry becomes the page opened
                        // first.
                        KCSummeryListFragment.LIST_OF_URLS = Utils.getInstance().getGson().toJson(results);
                        mIntent.putExtra("inner_url", results.get(0));
                    } else {
                        // With the feature off, the full URLs are passed unchanged.
                        KCSummeryListFragment.LIST_OF_URLS = Utils.getInstance().getGson().toJson(result);
                        mIntent.putExtra("inner_url", result.get(0));
                    }
                    // The rewritten HTML is handed over as a string through another static field.
                    // It is the document parsed by this task unless another OpenBookTask has
                    // parsed one since.
                    if (document2 != null) {
                        KCSummeryListFragment.DOCUMENT = document2.toString();
                    }
                    // The item id extra is added only when the record and its id property exist.
                    if (selectedDoc != null && selectedDoc.getProperty("id") != null) {
                        mIntent.putExtra("item_id", selectedDoc.getProperty("id").toString());
                    }
                    mActivity.startActivity(mIntent);
                } else {
                    if (!ConnectionManager.getInstance().isInternetAvailable(mActivity)) {
                        Toast.makeText(mActivity, "Unable to Open,please download again..", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any failure while building or starting the intent is only printed. The spinner
                // was already dismissed at the top of the try.
                e.printStackTrace();
            }
        }

        private ProgressDialog progressDialog;
        private AppCompatActivity mActivity;
        /**
         * Optional Couchbase record of the book. It supplies the item_id extra and may be null.
         */
        private com.couchbase.lite.Document selectedDoc;

        /**
         * The activity is held for the task's whole life and is used for dialogs, connectivity
         * checks and starting the web-view screen.
         */
        public OpenBookTask(AppCompatActivity activity, com.couchbase.lite.Document selectedDoc) {
            mActivity = activity;
            this.selectedDoc = selectedDoc;
        }
    }

    /**
     * Always uses the regular retrieve endpoint, with no login check as in loadIndexFile. On
     * success it labels the model's brand by document type and starts the HTML download. When that
     * download reports back, it dismisses the outer progress dialog and requests the cached-book
     * zip.
     */
    public void getIndexUrl(final AppCompatActivity activity, final KCResultsListModel kcResultsListModel, final UpdateListener updateListener) {
        AsyncTaskListener taskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse result) {
                if (result != null && result.getMeta() != null && result.getMeta().getStatus() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    //Success
                    if (result.getItems() != null) {
                        String json = Utils.getInstance().getGson().toJson(result.getItems());
                        if (json != null) {
                            KnowledgeItem[] items = Utils.getInstance().getGson().fromJson(json, KnowledgeItem[].class);
                            if (items != null && items.length > 0 && items[0] != null) {
                                if (items[0].getIndexUrl() != null) {
                                    // Only the OM and WSM document types change the brand. Any
                                    // other type keeps the brand the model already had.
                                    if (kcResultsListModel.getDocumentType() != null && kcResultsListModel.getDocumentType().equalsIgnoreCase("OM")) {
                                        kcResultsListModel.setSelectedBrand(activity.getString(R.string.operator_manuals));
                                    } else if (kcResultsListModel.getDocumentType() != null && kcResultsListModel.getDocumentType().equalsIgnoreCase("WSM")) {
                                        kcResultsListModel.setSelectedBrand(activity.getString(R.string.workshop_manuals));
                                    }
                                    // hideProgressBar is true, so no custom dialog is built for
                                    // this step. onDownloadCompleted calls the listener whatever
                                    // its status, so retrieveCacheBooks runs even when the HTML
                                    // download failed.
                                    startDownloadingRecord(activity, kcResultsListModel, items[0].getIndexUrl(), true, new UpdateListener() {
                                        @Override
                                        public void updateFinished(Object message) {
                                            closeProgressbar();
                                            retrieveCacheBooks(activity, kcResultsListModel, updateListener);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };

        // Without a master id no request is made, and the caller's listener is never called.
        String id = kcResultsListModel.getMaster_Id();
        if (id != null) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/kb/retrieve");
            bundle.putString("REQUEST_TYPE", "GET");
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            // Executes the AsyncTask passing the activity instance and the other parameters along
            GenericAsyncTask genericAsyncTask = new GenericAsyncTask(activity, bundle, params, taskListener, false);
            genericAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /*
    Start download the html book.
     */

    public void startDownloadingRecord(final AppCompatActivity activity, final KCResultsListModel kcResultsListModel, String indexUrl, boolean hideProgressBar, final UpdateListener updateListener) {
        // Both the index URL and the model are required. If either is null, nothing is downloaded
        // and the listener is not called.
        if (indexUrl != null && kcResultsListModel != null) {
            final Dialog shownDialog;
            // The icon font is loaded from assets on every call, even when no dialog is built.
            Typeface iconFont = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");
            //Create dialog only to show the download progress, if the calling function hasn't asked to hideProgress.
            if (!hideProgressBar) {
                // The dialog is built now but shown only in onDownloadStarted. It cannot be
                // cancelled by Back, so the close icon is the only way out.
                final Dialog customDialog = new Dialog(activity);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                customDialog.setCancelable(false);
                customDialog.setContentView(R.layout.custom_progress_dialog);
                customDialog.getLayoutInflater().inflate(R.layout.custom_progress_dialog, null);
                final TextView progressClose = (TextView) customDialog.findViewById(R.id.custm_progress_close);
                TextView progressFileCount = (TextView) customDialog.findViewById(R.id.custm_progress_bar_count);
                TextView progressMsg = (TextView) customDialog.findViewById(R.id.custm_progress_msg);
                ProgressBar progressValue = (ProgressBar) customDialog.findViewById(R.id.custm_progress_bar);
                progressClose.setTypeface(iconFont);
                // The localized message has an English fallback used when no translation is found.
                progressMsg.setText(LocalizationHelper.getInstance().getLocaleString(activity.getResources().getString(R.string.Label_downloading_pls_wait), "Downloading Please Wait"));
                progressClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing dismisses the dialog first and then stops DownloadService only
                        // if the manager holds one and the system lists it as running.
                        customDialog.dismiss();
                        DownloadService downloadService = DownloadHtmlManager.getInstance().getDownloadService();
                        if (downloadService != null && isServiceRunning(activity, DownloadService.class)) {
                            downloadService.forceStopService();
                        }
                    }
                });
                // Stored in a final local so the download callbacks below can reach it. It stays
                // null when the progress bar is hidden.
                shownDialog = customDialog;
            } else {
                shownDialog = null;
            }

            UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(activity);
            String languageCode = userSessionInfo.getLocale().getLanguageCode2();
            String countryCode = userSessionInfo.getLocale().getCountryCode2();
            // The item source is derived from KnowledgeCenterSpecs' entity name, which
            // initKCCommonMethods refreshes, so that call should come first.
            String itemSource = CouchbaseHandler.getInstance().getSBTypeValueFromEntityName(KnowledgeCenterSpecs.getInstance().getEntiityName());
            Bundle bundle = new Bundle();
            // indexProcessType is passed to the download manager in a bundle, not as a direct
            // argument.
            bundle.putString("indexProcessType", kcResultsListModel.getIndexProcessType());
            // Passes the model's title, master id, brand, content type, summary and details along
            // with the index URL. Progress and completion come back through the DownloadListener.
            DownloadHtmlManager.getInstance().download(activity, kcResultsListModel.getTitle(), itemSource, kcResultsListModel.getMaster_Id(), indexUrl, kcResultsListModel.getSelectedBrand(),
                    kcResultsListModel.getContentType(), kcResultsListModel.getResultSummary(), kcResultsListModel.getResultDetails(), null, hideProgressBar, bundle, new DownloadListener() {

                        @Override
                        public void onDownloadStarted() {
                            // runOnUiThread posts the show to the main thread whichever thread
                            // calls back.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (shownDialog != null) {
                                        shownDialog.show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDownloadProgress(Integer currentProgress) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (shownDialog != null) {
                                    }
                                }
                            });
                        }

                        @Override
                        public boolean onDownloadCompleted(boolean status, Object message) {
                            // The status changes only the log output. Dismissal and notification
                            // below happen on success and failure alike.
                            if (status) {
                                System.out.println("ALEXXXX...DOWNLD FINISH....... :)");
                            }
                            if(shownDialog != null && shownDialog.isShowing()){
                                shownDialog.dismiss();
                            }
                            // The listener receives the manager's message object unchanged. For
                            // getIndexUrl, this callback continues the chain into
                            // retrieveCacheBooks.
                            if (updateListener != null) {
                                updateListener.updateFinished(message);
                            }
                            // The return value is always false. Its meaning is decided by
                            // DownloadHtmlManager.
                            return false;
                        }

                    });
        }

    }

    /**
     * Builds the offline record for a downloaded book and upserts it. An existing document with
     * the same id and item source is updated, otherwise a new one is created.
     */
    private void saveToCouch(AppCompatActivity activity, KCResultsListModel model) {
        UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(activity);
        String languageCode = userSessionInfo.getLocale().getLanguageCode2();
        String countryCode = userSessionInfo.getLocale().getCountryCode2();
        // The record is keyed by the model's id, not its master id. It is the same id
        // DownloadZipAsyncTask used to name the zip and its folder.
        String id = model.getId();
        List<String> brandString = new ArrayList<>();
        brandString.add(model.getSelectedBrand());
        Map<String, Object> documentProperties = new HashMap<String, Object>();
        documentProperties.put("id", id);
        documentProperties.put("title", model.getTitle());
        documentProperties.put("source", model.getResultDetails());
        // accessURL and offlineFileUrl both get the offline URL, which DownloadZipAsyncTask sets
        // to the pre-signed zip URL just before calling this method.
        documentProperties.put("accessURL", model.getOfflineUrl());
        documentProperties.put("contentType", model.getContentType());
        documentProperties.put("content", model.getResultSummary());
        // brand_strings holds the brand as a single string, while folders holds it as a
        // one-element list.
        documentProperties.put("brand_strings", model.getSelectedBrand());
        documentProperties.put("folders", brandString);
        documentProperties.put("product_strings", "");
        documentProperties.put("master_Id", model.getMaster_Id());
        documentProperties.put("indexProcessType", model.getIndexProcessType());
        documentProperties.put("documentType", model.getDocumentType());
        documentProperties.put("loginId", "");
        documentProperties.put("offlineFileUrl",model.getOfflineUrl());
        documentProperties.put("timeStamp","");
        // downloadStatus is stored as the string "true", not as a boolean.
        documentProperties.put("downloadStatus","true");
        // The type name comes from the current item source, the same value that chose the download
        // directory.
        documentProperties.put("type", CouchbaseHandler.getInstance().getSBTypeNameFromSBSrc(KnowledgeCenterSpecs.getInstance().getItemSrc()));

        // The lookup uses the current item source, so changing it between download and save makes
        // this miss the existing record and create a new one.
        com.couchbase.lite.Document record = CouchbaseHandler.getInstance().getDocumentIfExist(id, KnowledgeCenterSpecs.getInstance().getItemSrc());
        if (record != null) {
            CouchbaseHandler.getInstance().updateDocument(record, documentProperties);
        } else {
            CouchbaseHandler.getInstance().createKCDocument(activity, documentProperties);
        }
    }

    /**
     * Loads the index page, edits it in place, and returns the http links found inside list items.
     * The edited document is kept in document2. On any exception the list holds whatever was
     * collected so far, often nothing.
     */
    private ArrayList<String> getUrlFromHtml(AppCompatActivity mActivity, String strings) {
        ArrayList<String> htmlUrlsList = new ArrayList<String>();
        try {
            if (ConnectionManager.getInstance().isInternetAvailable(mActivity)) {
                // Online, the argument is fetched as a URL with the app's session cookie attached.
                document2 = Jsoup.connect(strings).header("Cookie", CommonUtilities.getInstance().getAppCookie(mActivity)).get();
            } else {
                // Offline, the argument is treated as a file URI, such as one built by
                // getLocalPath, and parsed as UTF-8.
                File f = FileUtils.getFile(mActivity,Uri.parse(strings));
                document2 = Jsoup.parse(f,"UTF-8");
            }
            if (document2 != null) {
                // Only the first h1 with class titlebar is touched. If none exists, the title is
                // left as it is.
                Elements elements = document2.select("h1.titlebar");//Remove the title from h1 tag
                if (elements != null && elements.size() > 0) {
                    Element dataLink = elements.get(0);
                    if (dataLink != null) {
                        if (dataLink.childNodes() != null && dataLink.childNodes().size() > 0) {
                            // Only a text first child is blanked. If the first child of the title
                            // is an element, it is left as it is.
                            TextNode node = dataLink.childNodes().get(0) instanceof TextNode ? (TextNode) dataLink.childNodes().get(0) : null;
                            if (node != null) {
                                node.text("");
                            }
                        }
                    }
                }

                //To modify the css
                Elements link = null;
                // Rewrites the href of the first head link that names a specific relative
                // stylesheet, compared case-insensitively, to an absolute address. The loop stops
                // after that first match.
                Elements headElements = document2.select("head");
                if (headElements != null) {
                    link = headElements.select("link");
                }
                if (link != null) {
                    for (Element data : link) {
                        String linkhref = data.attr("href");
                        if (linkhref != null) {
                            if (linkhref.equalsIgnoreCase("AGCOTopic.v3.css")) {
                                data.attr("href", "https://stylehost.example/styles/AGCOTopic.v3.css");
                                break;
                            }
                        }
                    }
                }

                // Collects anchors with an href inside any li element. The position in this
                // collection becomes the index used below.
                Elements elements2 = document2.select("li");
                Elements listElements = new Elements();
                if (elements2 != null) {
                    listElements = elements2.select("a[href]");
                }
                // Only hrefs starting with "http", which covers https too, are kept and rewritten.
                // Relative links stay as they are and are not listed.
                if (listElements != null && listElements.size() > 0) {
                    for (int index = 0; index < listElements.size(); index++) {
                        // The duplicate check compares the raw href against stored values that
                        // already carry the "_balu_<index>" suffix, so it does not stop repeated
                        // hrefs. Example: the same link at index 3 and at index 7 is stored as
                        // "..._balu_3" and "..._balu_7".
                        if (listElements.get(index).attr("href").startsWith("http") && !htmlUrlsList.contains(listElements.get(index).attr("href"))) {
                            System.out.println("html urls--------------- " + listElements.get(index).attr("href"));
                            // The stored string and the new href are identical, so every list
                            // entry matches an anchor in document2, and the anchor's id is the
                            // same index. For example, an anchor at index 5 gets href
                            // "<href>_balu_5", id "5" and no underline.
                            htmlUrlsList.add(listElements.get(index).attr("href") + "_balu_" + index);
                            String replacedHref = listElements.get(index).attr("href") + "_balu_" + index;
                            listElements.get(index).attr("href", replacedHref);
                            listElements.get(index).attr("style", "text-decoration:none");
                            listElements.get(index).attr("id", "" + index);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return htmlUrlsList;

    }

    /**
     * Scans the services the system reports as running and compares their class names. On newer
     * Android versions this report covers only the app's own services.
     */
    public boolean isServiceRunning(AppCompatActivity activity, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, not just the first few.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the title and the locale, swaps slashes and commas for underscores, then removes all
     * spaces. For example, "Book A/1" in en/US becomes "Book A/1 || en_US", then "Book A_1 ||
     * en_US", then "BookA_1||en_US".
     */
    private String getFormattedFilename(AppCompatActivity activity, String title) {
        UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(activity);
        String id = title + " || " + userSessionInfo.getLocale().getLanguageCode2() + "_" + userSessionInfo.getLocale().getCountryCode2();
        id = id.replaceAll("[/,]", "_").trim().replace(" ", "");
        return id;
    }

    /**
     * Dismisses the outer class's progressDialog only when it exists and is showing. OpenBookTask
     * keeps its own dialog in a separate field.
     */
    private void closeProgressbar() {
        // Close progress dialog
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Maps an item-source name to its short code and also sets KnowledgeCenterSpecs.itemSrc as a
     * side effect. For example, "SB_FAULTS" gives "FT" and sets itemSrc to "sb_faults". An unknown
     * name gives "" and leaves itemSrc unchanged. A null argument throws.
     */
    private String getDocumentType(String indexType) {
        String type = "";
        if (indexType.equalsIgnoreCase("sb_workshopmanuals")) {
            type = "WSM";
            KnowledgeCenterSpecs.getInstance().itemSrc = "sb_workshopmanuals";
        } else if (indexType.equalsIgnoreCase("sb_operatormanuals")) {
            type = "OM";
            KnowledgeCenterSpecs.getInstance().itemSrc = "sb_operatormanuals";
        } else if (indexType.equalsIgnoreCase("sb_assembly_instructions")) {
            type = "AI";
            KnowledgeCenterSpecs.getInstance().itemSrc = "sb_assembly_instructions";
        } else if (indexType.equalsIgnoreCase("sb_faults")) {
            type = "FT";
            KnowledgeCenterSpecs.getInstance().itemSrc = "sb_faults";
        }
        return type;
    }

    /**
     * The reverse of getDocumentType, but only for WSM and OM. Any other code leaves itemSrc
     * unchanged, and the argument is returned as given. A null argument throws.
     */
    private String setSBName(String indexType) {
        if (indexType.equalsIgnoreCase("WSM")) {
            KnowledgeCenterSpecs.getInstance().itemSrc = "sb_workshopmanuals";
        } else if (indexType.equalsIgnoreCase("OM")) {
            KnowledgeCenterSpecs.getInstance().itemSrc = "sb_operatormanuals";
        }
        return indexType;
    }

    /**
     * Run before the other knowledge-center calls. It stores the activity that setupDialog and
     * publishProgress later read from KnowledgeCenterSpecs. When a category is given, it sets the
     * item source and refreshes the entity name.
     */
    public void initKCCommonMethods(AppCompatActivity activity, String searchFilterCategory) {
        //Hides the softkeyboard
        CommonUtilities.getInstance().hideSoftKeyboard(activity);
        KnowledgeCenterSpecs.getInstance().activityInstance = activity;
        KnowledgeCenterSpecs.getInstance().mainActivityInstance = activity;

        if (searchFilterCategory != null) {
            setSBName(searchFilterCategory);
            // Runs after setSBName, so any item-source change is already in place when the entity
            // name is refreshed.
            KnowledgeCenterSpecs.getInstance().setEntiityName();
        }
    }

    /**
     * Picks a localized screen title for the current item source, with the app's string resource
     * as the fallback text. Matching ignores case. An unknown source is returned as is, and no
     * source gives null.
     */
    public String getLocalizationString(AppCompatActivity activity) {
        if (KnowledgeCenterSpecs.getInstance().getItemSrc() != null) {
            if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")) {
                return LocalizationHelper.getInstance().getLocaleString(activity.getString(R.string.KC_Label_Fault_Codes), activity.getString(R.string.fault_codes));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                return LocalizationHelper.getInstance().getLocaleString(activity.getString(R.string.KC_Label_Operator_Manuals), activity.getString(R.string.operator_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")) {
                return LocalizationHelper.getInstance().getLocaleString(activity.getString(R.string.KC_Label_serviceBulletin), activity.getString(R.string.service_bulletins));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                return LocalizationHelper.getInstance().getLocaleString(activity.getString(R.string.KC_Label_Workshop_Manuals), activity.getString(R.string.workshop_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")) {
                return LocalizationHelper.getInstance().getLocaleString(activity.getString(R.string.KC_Label_Assembly_Instructions), activity.getString(R.string.assembly_instructions));
            } else {
                return KnowledgeCenterSpecs.getInstance().getItemSrc();
            }
        } else {
            return null;
        }
    }

    /**
     * Resolves the local index file of a downloaded item as a file URI. It reads the record's id
     * and type, replaces slashes, commas and spaces in the id with underscores, and asks Couchbase
     * for that item's output directory. For example, id "A/B 1" becomes "A_B_1". It returns ""
     * when the id is null or no index is found.
     */
    public String getPathOfHtml(AppCompatActivity mActivity, String itemId) {
        String htmlFilePath = "";
        if (itemId != null) {
            com.couchbase.lite.Document selectedDoc = CouchbaseHandler.getInstance().getDocumentIfExist(itemId, KnowledgeCenterSpecs.getInstance().getItemSrc());
            String itemIds = CouchbaseHandler.getInstance().getCouchDBManager().getRecord(selectedDoc, "id").toString();
            itemIds = itemIds.replaceAll("[/, ]", "_");
            String source = CouchbaseHandler.getInstance().getCouchDBManager().getRecord(selectedDoc, "type").toString();
            source = CouchbaseHandler.getInstance().getOutputDirectoryPath(source, itemIds, mActivity);
            // getLocalPath is called twice, once to test for null and once to use the result. The
            // directory is therefore listed twice when the zip feature is off.
            if (getLocalPath(mActivity, source) != null) {
                htmlFilePath = getLocalPath(mActivity, source);
            }
        }

        return htmlFilePath;
    }

    /**
     * The path is joined to the file name with no separator, so it must already end with one.
     * Returns null for a null path, an unreadable directory, or no matching file.
     */
    private String getLocalPath(AppCompatActivity mActivity, String path) {
        if (path != null) {
            // With zip downloads, the index is assumed to be index.html in the unpacked folder,
            // and the file is not checked for existence.
            if (AccessControlManager.getInstance().isFeatureIncluded(mActivity, "FEATURE_ZIP_DOWNLOAD")) {
                return "file://" + path + "index.html";
            } else {
                File directory = new File(path);
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Matches on contains, so a name such as "book_index.html" also qualifies.
                        // The first match in listFiles order wins, and that order is not defined.
                        if (files[i].getName().contains("index.html")) {
                            return "file://" + path + files[i].getName();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Asks the server for the cached-book zip of the model's master id and starts
     * DownloadZipAsyncTask on the first item's pre-signed URL. Failures go to the shared failure
     * handler. A success with no URL does nothing, and the caller's listener is then never called.
     */
    private void retrieveCacheBooks(final AppCompatActivity activity, final KCResultsListModel kcResultsListModel, final UpdateListener updateListener) {
        if (kcResultsListModel != null && kcResultsListModel.getMaster_Id() != null) {
            AsyncTaskListener tListener = new AsyncTaskListener() {
                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    // If the call was successful, downloads the cached book zip from the pre-signed url
                    if (result != null && result.getMeta() != null && result.getMeta().getStatus() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (result != null && result.getItems() != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(result.getItems());
                            if (json != null) {
                                KnowledgeItem[] items = gson.fromJson(json, KnowledgeItem[].class);
                                if (items != null && items.length > 0) {
                                    if (items[0].getPreSignedUrl() != null) {
                                        new DownloadZipAsyncTask(activity, items[0].getPreSignedUrl(), kcResultsListModel, updateListener).execute();
                                    }
                                }
                            }
                        }
                    } else {
                        // On failure, result may be null here, and no meta is passed then.
                        Utils.getInstance().handleFailureData(activity, result != null ? result.getMeta() : null);
                    }
                }

                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskInProgress(int progress) {

                }
            };

            // The body sent is {"id": masterId, "entityLockInfo": {"holdLock": "Y"}}.
            JSONObject postData = new JSONObject();
            try {
                postData.put("id", kcResultsListModel.getMaster_Id());
                JSONObject entityLockInfoJSONObject = new JSONObject();
                entityLockInfoJSONObject.put("holdLock", "Y");
                postData.put("entityLockInfo", entityLockInfoJSONObject);

                Bundle bundle = new Bundle();
                bundle.putString("URL", "/knowledge/retrieveCachebooks");
                bundle.putString("postString", postData.toString());
                bundle.putString("REQUEST_TYPE", "POST");
                // Uses the three-argument GenericAsyncTask constructor with the bundle's URL, POST
                // body and method.
                GenericAsyncTask genericAsyncTask = new GenericAsyncTask(activity, bundle, tListener);
                genericAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (JSONException e) {
                // Only the JSON building can throw here. The error is printed and no request is
                // sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one zip download for one model. The dialog is shown first. The background thread
     * downloads and unpacks, and on success the record is saved and the caller's listener
     * notified.
     */
    private class DownloadZipAsyncTask extends AsyncTask<Void, Void, Boolean> {
        String url;
        KCResultsListModel kcResultsListModel;
        AppCompatActivity mActivity;
        UpdateListener mUpdateListener;

        Dialog mDialog;
        private ProgressBar mProgressBar;
        private TextView mProgressText, mProgressTitle;

        public DownloadZipAsyncTask(AppCompatActivity activity, String url, KCResultsListModel kcResultsListModel, UpdateListener updateListener) {
            this.url = url;
            this.kcResultsListModel = kcResultsListModel;
            mActivity = activity;
            mUpdateListener = updateListener;
        }

        @Override
        protected void onPreExecute() {
            // setupDialog also stores this dialog in the outer dialog field. Its close button
            // cancels this task.
            mDialog = setupDialog(mActivity, this);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The model's id names both the zip file and the folder it unpacks into, and
            // saveToCouch keys the record with it.
            String itemId = kcResultsListModel.getId();
            // The download's outcome is not returned. Success is decided by unpacking. Because
            // downloadZipFile deletes any old zip first, a failed download leaves no file and
            // unPackZipFile returns false. A partial or corrupt file also ends in false.
            downloadZipFile(mActivity, url, itemId, this);
            boolean result = unPackZipFile(mActivity, itemId, this);
            if (result) {
                System.out.println("sam: UNZIP SUCCESSFUL");
            }
            return result;
        }

        /**
         * The integer progress methods below post to the UI thread themselves and bypass this
         * callback.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            System.out.println("alex" + values);
        }

        /**
         * The offline URL is set even on failure. The record is saved, and the listener notified,
         * only when unpacking succeeded.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            kcResultsListModel.setOfflineUrl(url);
            if (result) {
                // Only after a successful unpack is the record written and the listener told, with
                // a null message. After cancel(true), AsyncTask calls onCancelled instead of this
                // method, so a cancelled download is never saved.
                saveToCouch(mActivity, kcResultsListModel);
                mUpdateListener.updateFinished(null);
            }
            // This dismisses the dialog created for this task.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        /**
         * Overloads AsyncTask's publishProgress with an int and posts to the UI thread directly.
         * The dialog's views are looked up once and cached, and the title text is reset on every
         * call from the activity held in KnowledgeCenterSpecs.
         */
        public void publishProgress(final int progress) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar == null) {
                        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.custm_progress_bar);
                    }
                    if (mProgressText == null) {
                        mProgressText = (TextView) mDialog.findViewById(R.id.custm_progress_bar_count);
                    }
                    if (mProgressTitle == null) {
                        mProgressTitle = (TextView) mDialog
                                .findViewById(R.id.custm_progress_msg);
                    }
                    mProgressTitle.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance()
                            .getActivityInstance().getResources()
                            .getString(R.string.Label_downloading_pls_wait),
                            "Downloading ...."));
                    System.out.println("alex" + progress);
                    // Shown as a whole percent, such as "25 %".
                    mProgressText.setText(progress + " %");
                    mProgressBar.setProgress(progress);
                }
            });
        }

        /**
         * Switches the dialog to the unpacking phase. The bar's maximum is set to 100, the count
         * text is cleared, and the title is set to the localized "Preparing Offline" message.
         */
        public void unZipProgress(final int totalProgress) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar == null) {
                        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.custm_progress_bar);
                    }
                    if (mProgressText == null) {
                        mProgressText = (TextView) mDialog.findViewById(R.id.custm_progress_bar_count);
                    }
                    if (mProgressTitle == null) {
                        mProgressTitle = (TextView) mDialog.findViewById(R.id.custm_progress_msg);
                    }
                    mProgressBar.setMax(100);
                    mProgressBar.setProgress(totalProgress);
                    mProgressText.setText("");
                    mProgressTitle.setText(LocalizationHelper.getInstance().getLocaleString(mActivity.getString(R.string.locale_preparing_offline), "Preparing Offline"));
                    System.out.println("alex unzip " + totalProgress);
                }
            });
        }
    }

    /**
     * Downloads the zip at the given URL into the item-source directory as "<itemId>.zip". Errors
     * are printed and swallowed, so the caller learns of failure only when unpacking fails.
     */
    private void downloadZipFile(AppCompatActivity mActivity, String filePath, String itemId, DownloadZipAsyncTask downloadZipAsyncTask) {

        String itemSource = CouchbaseHandler.getInstance().getSBTypeNameFromSBSrc(KnowledgeCenterSpecs.getInstance().getItemSrc());
        File dir = CouchbaseHandler.getInstance().getSBTypeDirectory(itemSource, mActivity);
        File zipFile = null;
        String zipFileName = "";
        zipFileName = itemId + ".zip";
        zipFile = new File(dir +"/"+ zipFileName);
        // An old zip is removed first so a failed download cannot leave a stale file for
        // unPackZipFile to open.
        if (zipFile.exists()){
            zipFile.delete();
        }
        // A new client per call, executed synchronously, which is valid only because this runs on
        // the task's background thread.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(filePath).build();
        if (!dir.exists()) {
            dir.mkdirs(); //if trying to create a file in non-existent directory
        }

        Response response = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            response = client.newCall(request).execute();
            int len1 = 0;
            // contentLength is -1 when the server gives no length. In that case, as with 0, no
            // progress is published.
            int len = (int) response.body().contentLength();
            is = response.body().byteStream();
            zipFile = new File(dir, zipFileName);
            fos = new FileOutputStream(zipFile);
            byte[] buf = new byte[32 * 1024];
            long total = 0;
            while ((len1 = is.read(buf)) != -1) {
                total += len1;
                if (len > 0) {
                    // The total is a long, so total*100 stays exact before the division. For
                    // example, 32768 bytes read of 131072 gives 25.
                    downloadZipAsyncTask.publishProgress((int) (total * 100 / len));
                }
                fos.write(buf, 0, len1);
            }
            // Streams are closed here on success. The finally block closes them again quietly,
            // which also covers an exception thrown partway through.
            response.body().close();
            fos.flush();
            fos.close();
            is.close();
            Log.d("###offline ", "zip downloaded...");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(is);
            if (response != null) {
                FileUtils.closeQuietly(response.body());
            }
        }

    }

    /**
     * Extracts <itemId>.zip from the item-source directory into a folder named after itemId,
     * flattening every entry to its last path segment. The zip is deleted afterwards whether or
     * not unpacking succeeded.
     */
    private boolean unPackZipFile(AppCompatActivity mActivity, String itemId, DownloadZipAsyncTask downloadZipAsyncTask) {
        FileInputStream fis = null;
        ZipFile zipFile1 = null;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        String itemSource = CouchbaseHandler.getInstance().getSBTypeNameFromSBSrc(KnowledgeCenterSpecs.getInstance().getItemSrc());
        try {
            File dir = CouchbaseHandler.getInstance().getSBTypeDirectory(itemSource, mActivity);
            if (!dir.exists()) {
                dir.mkdirs(); //if trying to create a file in non-existent directory
            }
            String unzipLocation = dir + "/";
            // The file is opened twice. The stream reads the entries, and the ZipFile is used only
            // for its entry count in the percentage.
            fis = new FileInputStream(unzipLocation + itemId + ".zip");
            zipFile1 = new ZipFile(unzipLocation + itemId + ".zip");
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int size;
            // Counts every entry, directories included, so the last entry brings the percentage to
            // 100.
            int count = 0;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                count++;
                // Every file goes into one folder named after the item id, created on the first
                // entry.
                String path = unzipLocation + "/" + itemId + "/";
                File unzipFile = new File(path);
                if (!unzipFile.exists()) {
                    unzipFile.mkdirs();
                }
                // Need to create folders if not exists
                if (!ze.isDirectory()) {
                    // Only the last path segment is kept, so "a/b/page.html" is written as
                    // "page.html".
                    String dlFileName = getDLFileName(ze.getName());
                    File file = new File(path + dlFileName);
                    // An existing file of the same name is overwritten.
                    fout = new FileOutputStream(path + dlFileName);
                    while ((size = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }
                    // Integer percent of entries processed. For example, entry 3 of 12 gives 25.
                    int percentage = count * 100 / zipFile1.size();
                    downloadZipAsyncTask.unZipProgress(percentage);
                    fout.close();
                } else {
                    // Directory entries are skipped. For file entries, the next getNextEntry call
                    // closes the current one.
                    zis.closeEntry();
                }
            }
            zis.close();
            // Reached only after every entry was read without an exception.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (ZipException ze) {
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(fout);
            FileUtils.closeQuietly(zis);
            FileUtils.closeQuietly(fis);
            FileUtils.closeQuietly(zipFile1);
            // The directory is looked up again because the one from the try block is out of scope
            // here.
            File dir = CouchbaseHandler.getInstance().getSBTypeDirectory(itemSource, mActivity);
            // The zip file is removed whether or not unpacking succeeded
            FileUtils.deleteFile(new File(dir + "/" + itemId + ".zip"));

        }
        // Reached only after a ZipException, since every other path returns earlier.
        return false;
    }

    /**
     * Turns a path or URL into a bare file name. It keeps the text after the last slash and cuts
     * any query. For example, "img/pic.png?v=2" gives "pic.png". A name that begins with "?", such
     * as "?file=x.png", gives the text after the last "=", here "x.png". A trailing slash gives
     * the path's hashCode as text. Null gives null.
     */
    public String getDLFileName(String resUrl) {
        String fileName = null;
        if (resUrl != null) {
            fileName = resUrl.substring(resUrl.lastIndexOf('/') + 1);
            if (fileName.trim().length() == 0) {
                fileName = String.valueOf(resUrl.hashCode());
            }
            if (fileName.contains("?")) {
                String tmpStr = fileName.substring(0, fileName.indexOf("?"));
                if (!tmpStr.equals("")) {
                    fileName = tmpStr;

                } else {
                    if (fileName.contains("?")) {
                        tmpStr = fileName.substring(fileName.lastIndexOf('=') + 1);
                        fileName = tmpStr;
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Builds the zip-download dialog, which cannot be cancelled by Back. Its icon font comes from
     * the activity held in KnowledgeCenterSpecs, so initKCCommonMethods must have stored one.
     */
    private Dialog setupDialog(final AppCompatActivity mActivity, final DownloadZipAsyncTask downloadZipAsyncTask) {
        dialog = new Dialog(mActivity);
        Typeface iconFont = Typeface.createFromAsset(KnowledgeCenterSpecs.getInstance()
                .getActivityInstance().getAssets(), "fonts/ccmize.ttf");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.getLayoutInflater().inflate(R.layout.custom_progress_dialog, null);
        TextView progressClose = (TextView) dialog.findViewById(R.id.custm_progress_close);
        TextView progressFileCount = (TextView) dialog.findViewById(R.id.custm_progress_bar_count);
        TextView progressMsg = (TextView) dialog.findViewById(R.id.custm_progress_msg);
        ProgressBar progressValue = (ProgressBar) dialog.findViewById(R.id.custm_progress_bar);
        progressClose.setTypeface(iconFont);
        progressClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a showing dialog reacts. cancel(true) interrupts the task's thread, but the
                // copy loops do not check for cancellation. A cancelled task skips onPostExecute,
                // so nothing is saved.
                if (dialog.isShowing()) {
                    downloadZipAsyncTask.cancel(true);
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }


}
