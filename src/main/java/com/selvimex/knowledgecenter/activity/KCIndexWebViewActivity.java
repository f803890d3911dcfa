/*
 * Shows a table-of-contents HTML page in a WebView and sends each tapped link to
 * KCResultDisplayWebViewActivity. The page and its URL list come from static fields of
 * KCSummeryListFragment. A link tap strips the host prefix, stores the rest in the static
 * inner_url and maps it to a position. It then reloads the page with that link bolded and red and
 * scrolls to the element whose id is that position. The public static state survives instances:
 * onBackPressed and onDestroy reset it. onCreate jumps straight to the result screen when launched
 * with an inner_url.
 */
package com.selvimex.knowledgecenter.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.common.BookDownloadHandler;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.fragment.KCSummeryListFragment;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KCIndexWebViewActivity extends AppCompatActivity {

    WebView webview;
    /**
     * Positions used by currentPosition are indexes into this list. It is rebuilt from JSON in
     * onCreate and nulled in onDestroy.
     */
    public static ArrayList<String> listOfUrls = new ArrayList<String>();
    public static String inner_url = "";
    Intent intent;
    TextView txtLoading;
    /**
     * One number used three ways: an index into listOfUrls, the index of the link to highlight,
     * and the DOM element id the page scrolls to. onCreate does not reset it, so it carries over
     * until a non-configuration-change onDestroy.
     */
    public static int currentPosition = 0;
    TextView bottom_bar_search_icon, text_webView_actionbar_title;
    TextView index_open_icon;
    Button kc_index_close;
    public static String selectedID;
    Document document;
    Typeface typeFace;
    /**
     * Static self-reference used as the Context for the close button and global search launches.
     * It is cleared in onDestroy.
     */
    public static KCIndexWebViewActivity kcIndexWebViewActivity;
    TextView txt_back_arrow;
    TextView txt_close_icon, txt_global_search_icon;
    String searchRequest;
    /**
     * When non-empty, both search icons pass it as search_text and set IS_QUICK_SEARCH.
     */
    public static String searchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        setAppTheme();
        searchKeyword = "";
        setContentView(R.layout.activity_kcindex_web_view);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

        kcIndexWebViewActivity = this;

        // The icon TextViews draw glyphs from this font. It is loaded from the assets of the
        // activity held by KnowledgeCenterSpecs, not this one.
        typeFace = Typeface.createFromAsset(KnowledgeCenterSpecs.getInstance().getActivityInstance().getAssets(), "fonts/ccmize.ttf");

        //initializing action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);//to hide image on action bar
        actionBar.setDisplayShowTitleEnabled(false);//to hide title from action bar
        actionBar.setDisplayHomeAsUpEnabled(false);//hides the default back button in action bar
        actionBar.setCustomView(R.layout.kc_index_webview_action_bar);
        actionBar.setDisplayShowCustomEnabled(true);
        txt_back_arrow = (TextView) actionBar.getCustomView().findViewById(R.id.text_backarrow_Image);
        txt_close_icon = (TextView) actionBar.getCustomView().findViewById(R.id.txt_close_icon);
        txt_back_arrow.setTypeface(typeFace);
        text_webView_actionbar_title = (TextView) actionBar.getCustomView().findViewById(R.id.text_webView_actionbar_title);
        txt_global_search_icon = (TextView) actionBar.getCustomView().findViewById(R.id.txt_global_search_icon);
        txt_global_search_icon.setTypeface(typeFace);
        CXBranding.getInstance().setActionBarBackArrowColor(this, txt_back_arrow);
        CXBranding.getInstance().setActionBarBackArrowColor(this, txt_global_search_icon);
        CXBranding.getInstance().setActionBarTitleColor(this, text_webView_actionbar_title);
        CXBranding.getInstance().setActionBarColor(this, actionBar.getCustomView());
        text_webView_actionbar_title.setText(BookDownloadHandler.getInstance().getLocalizationString(this));


        intent = getIntent();
        txtLoading = (TextView) findViewById(R.id.txtLoading);
        // If the extra is absent, searchRequest stays null and null is what the search icons put
        // under search_request.
        if (getIntent() != null && getIntent().getStringExtra("search_request") != null) {
            searchRequest = getIntent().getStringExtra("search_request");
        }
        // LIST_OF_URLS holds a JSON array of strings. A null string makes Gson return null, and
        // getCurrentPositionOfUrl then falls back to 0.
        listOfUrls = new Gson().fromJson(KCSummeryListFragment.LIST_OF_URLS, new TypeToken<ArrayList<String>>() {
        }.getType());
        inner_url = intent.getStringExtra("inner_url");
        selectedID = intent.getStringExtra("item_id");
        String document_str = KCSummeryListFragment.DOCUMENT;
        if (document_str != null) {
            document = Jsoup.parse(document_str);
        }
        webview = (WebView) findViewById(R.id.kc_index_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAppCacheEnabled(true);
        // The raw document string is loaded with no base URL. Link taps are caught by
        // shouldOverrideUrlLoading below rather than followed.
        webview.loadDataWithBaseURL(null, document_str, "text/html", "utf-8", null);
        kc_index_close = (Button) findViewById(R.id.kc_index_close);
        kc_index_close.setTypeface(typeFace);
        index_open_icon = (TextView) findViewById(R.id.kc_index_open_icon);
        index_open_icon.setTypeface(typeFace);
        bottom_bar_search_icon = (TextView) findViewById(R.id.kc_bottom_bar_search_icon);
        bottom_bar_search_icon.setTypeface(typeFace);
        index_open_icon.setTextColor(getResources().getColor(R.color.bottom_bar_selected_color));
        index_open_icon.setSelected(true);
        bottom_bar_search_icon.setTextColor(getResources().getColor(R.color.bottom_bar_disable_color));

        // Forwards the last selected link again, recomputing currentPosition first. After
        // onBackPressed empties inner_url, a tap does nothing.
        kc_index_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inner_url != null && !inner_url.isEmpty()) {
                    currentPosition = getCurrentPositionOfUrl(inner_url);
                    Intent intent = new Intent(kcIndexWebViewActivity, KCResultDisplayWebViewActivity.class);
                    intent.putExtra("inner_url", inner_url);
                    if (selectedID != null) {
                        intent.putExtra("item_id", selectedID);
                    }
                    startActivity(intent);
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.contains(CommonUtilities.getInstance().getBaseURL(KCIndexWebViewActivity.this))) {
                        url = url.replace(CommonUtilities.getInstance().getBaseURL(KCIndexWebViewActivity.this), "");
                    } else if (url.contains("https://ccdev.example")) {
                        url = url.replace("https://ccdev.example", "");
                    }
                    inner_url = url.trim();
                    if (inner_url != null && !inner_url.isEmpty()) {
                        currentPosition = getCurrentPositionOfUrl(inner_url);
                        // Highlighting reloads the page, which fires onPageFinished again and
                        // scrolls to the new currentPosition.
                        highlightSelectedURL(currentPosition);
                        Intent intent = new Intent(kcIndexWebViewActivity, KCResultDisplayWebViewActivity.class);
                        intent.putExtra("inner_url", inner_url);
                        if (selectedID != null) {
                            intent.putExtra("item_id", selectedID);
                        }
                        startActivity(intent);
                    }
                    // Returning true stops the WebView from navigating, so the index page stays
                    // loaded while the result screen opens. A null url returns false and lets the
                    // WebView handle it.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                txtLoading.setVisibility(View.GONE);
                // The 50 ms delay lets layout settle before the script runs. The script adds
                // offsetTop up the offsetParent chain to get the element's page y, then scrolls so
                // it sits 200 px below the top. Example: y = 950 scrolls to 750.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl("javascript:" +
                                "    var elem = document.getElementById(" + currentPosition + ");" +
                                "    var x = 0;" +
                                "    var y = 0;" +
                                "    if(elem == null){" +
                                "        elem.offsetLeft;" +
                                "    }" +
                                "    while (elem != null) {" +
                                "        x += elem.offsetLeft;" +
                                "        y += elem.offsetTop;" +
                                "        elem = elem.offsetParent;" +
                                "    }" +
                                "    window.scrollTo(0, y-200);");
                    }
                }, 50);
            }
        });
        // Starts the search screen with the same extras as the bottom bar icon. The Context comes
        // from KnowledgeCenterSpecs and the launch goes through the static instance. onResume
        // hides this icon.
        txt_global_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KnowledgeCenterSpecs.getInstance().getActivityInstance(), GlobalSearchResultDisplayActivity.class);
                Bundle extras_intent = new Bundle();
                extras_intent.putString("type_of_search", "global_search");
                extras_intent.putString("search_request", searchRequest);
                extras_intent.putBoolean ("IS_IT_FROM_WORK_ITEMS",false);
                if (searchKeyword != null && !searchKeyword.isEmpty()) {
                    extras_intent.putString("search_text", searchKeyword);
                    extras_intent.putBoolean("IS_QUICK_SEARCH", true);
                }
                intent.putExtras(extras_intent);
                kcIndexWebViewActivity.startActivity(intent);

            }
        });

        // Same launch as the action bar search icon, but started from this activity directly.
        bottom_bar_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KCIndexWebViewActivity.this, GlobalSearchResultDisplayActivity.class);
                Bundle extras_intent = new Bundle();
                extras_intent.putString("type_of_search", "global_search");
                extras_intent.putString("search_request", searchRequest);
                extras_intent.putBoolean ("IS_IT_FROM_WORK_ITEMS",false);
                if (searchKeyword != null && !searchKeyword.isEmpty()) {
                    extras_intent.putString("search_text", searchKeyword);
                    extras_intent.putBoolean("IS_QUICK_SEARCH", true);
                }
                intent.putExtras(extras_intent);
                startActivity(intent);

            }
        });

        txt_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs last, after listeners and the WebView are set up. With an inner_url extra, the
        // result screen opens at once and this index stays beneath it.
        moveToActivity();
    }

    /**
     * A url carrying "_balu_" names its position directly: "docs/a.html_balu_4" gives 4. Otherwise
     * the first case-insensitive match in listOfUrls wins. No match, a null list, a null url or a
     * bad number all end in 0. A url ending in "_balu_" splits to one element, throws and is
     * caught, so it also gives 0.
     */
    public int getCurrentPositionOfUrl(String url) {
        try {
            if (url.indexOf("_balu_") != -1) {
                String[] split_arr = url.split("_balu_");
                return Integer.parseInt(split_arr[1]);
            }
            if (listOfUrls != null && listOfUrls.size() > 0) {
                for (int i = 0; i < listOfUrls.size(); i++) {
                    if (listOfUrls.get(i) != null && listOfUrls.get(i).equalsIgnoreCase(url)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matches the url against the part of each list entry before "_balu_", ignoring case, and
     * skips entries without the marker. Example: entries "a.html_balu_0" and "b.html_balu_1" with
     * url "B.HTML" give 1. With no match, or if an exception is caught, it returns 0.
     */
    public int getCurrentPositionFromSearchResults(String url) {
        try {
            if (listOfUrls != null && listOfUrls.size() > 0) {
                for (int i = 0; i < listOfUrls.size(); i++) {
                    if (listOfUrls.get(i).indexOf("_balu_") != -1) {
                        String[] split_arr = listOfUrls.get(i).split("_balu_");
                        String url_after_split = split_arr[0];
                        if (url.equalsIgnoreCase(url_after_split)) {
                            return i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void moveToActivity() {
        if (inner_url != null && !inner_url.isEmpty()) {
            Intent intent = new Intent(kcIndexWebViewActivity, KCResultDisplayWebViewActivity.class);
            intent.putExtra("inner_url", inner_url);
            if (selectedID != null) {
                intent.putExtra("item_id", selectedID);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        // Clearing inner_url after leaving makes the close button a no-op if this instance is
        // shown again.
        inner_url = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated for a configuration change (a rotation) still shows this document.
        if (isChangingConfigurations()) {
            return;
        }
        // Resets the shared statics and the fragment's handed-over data so the next launch starts
        // from scratch.
        inner_url = "";
        searchKeyword = null;
        kcIndexWebViewActivity = null;
        listOfUrls = null;
        currentPosition = 0;
        KCSummeryListFragment.LIST_OF_URLS = null;
        KCSummeryListFragment.DOCUMENT = null;
    }

    /**
     * Re-parses DOCUMENT on each call, so only one link is highlighted at a time. It collects
     * a[href] links inside li.topicref, keeps those whose href starts with "http", and styles the
     * index-th of that filtered list. An index past its end throws and is caught, leaving the page
     * as it was.
     */
    public void highlightSelectedURL(int index) {
        try {
            Document doc = Jsoup.parse(KCSummeryListFragment.DOCUMENT);
            if (doc != null) {
                Elements topRef = null;
                Elements listofLinks = new Elements();
                Elements listofLinks_final = new Elements();
                topRef = doc.select("li.topicref");
                if (topRef != null) {
                    listofLinks = topRef.select("a[href]");
                }
                if (listofLinks != null && listofLinks.size() > 0) {
                    for (int i = 0; i < listofLinks.size(); i++) {
                        String href = listofLinks.get(i).attr("href");
                        if (href.startsWith("http")) {
                            listofLinks_final.add(listofLinks.get(i));
                        }
                    }
                }
                Element link = listofLinks_final.get(index);
                if (link.attr("href") != null) {
                    link.attr("style", "color:#AE132A;text-decoration:none");
                    link.wrap("<b>");
                    // The modified document replaces the page, and onPageFinished then scrolls to
                    // currentPosition.
                    webview.loadDataWithBaseURL(null, doc.toString(), "text/html", "utf-8", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        txt_global_search_icon.setVisibility(View.GONE);
        txt_close_icon.setVisibility(View.INVISIBLE);
        // Runs after onCreate and on every return from the result screen, so the page always shows
        // the link at the stored position highlighted and scrolled into view.
        highlightSelectedURL(currentPosition);
    }

    /**
     * Sets the theme for this activity.
     */
    private void setAppTheme() {
        // The style is passed to CXBranding, which applies the branded theme to this activity.
        CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme);
    }
}
