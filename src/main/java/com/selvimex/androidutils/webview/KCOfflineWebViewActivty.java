/*
 * Shows the saved page of the current offline document from local files, with no network. It reads
 * the Couchbase document held by CDBOfflineDataHolder and closes at once if the document, its id
 * or its type is missing. It sets the title as plain text, then looks in the folder that
 * CouchbaseHandler derives from type and id and loads the first .html file it finds.
 */
package com.selvimex.androidutils.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.selvimex.androidutils.R;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;

import org.jsoup.Jsoup;

import java.io.File;

/**
 * Shows the saved HTML page of the offline document last opened (CDBOfflineDataHolder) from its
 * folder on the device, with no network.
 */
public class KCOfflineWebViewActivty extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kc_offline_webview);
        webView = findViewById(R.id.offline_webview);
        webView.getSettings().setAllowFileAccess(true);
        // A plain WebViewClient keeps links followed inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        Document document = CDBOfflineDataHolder.getInstance().getDocumentObj();
        if (document == null || document.getProperty("id") == null || document.getProperty("type") == null) {
            finish();
            return;
        }
        if (document.getProperty("title") != null) {
            // Jsoup strips any markup from the stored title, so "<b>Guide</b>" shows as "Guide".
            setTitle(Jsoup.parse(document.getProperty("title").toString()).text());
        }
        File folder = CouchbaseHandler.getInstance().getOutputDirectory(document.getProperty("type").toString(),
                document.getProperty("id").toString().replace("/", "_"), this);
        // listFiles returns null when the folder does not exist; the page then stays blank. When
        // several .html files exist, the first one in listing order wins.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".html")) {
                    webView.loadUrl("file://" + file.getAbsolutePath());
                    break;
                }
            }
        }
    }
}
