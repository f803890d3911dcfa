package com.selvimex.samllogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the identity provider's sign-in page (extra "url"). When the provider sends the browser back with its
 * SAMLResponse and RelayState, the screen closes with them (RESULT_OK, bundle extra "response" with
 * samlResponse and relayState); back closes it cancelled.
 */
public class SAMLWebview extends Activity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Closes the screen with the response when the address carries one; true when it did. */
    protected boolean handleRedirect(String url) {
        Uri uri = Uri.parse(url);
        String samlResponse = uri.getQueryParameter("SAMLResponse");
        if (samlResponse == null) {
            return false;
        }
        Bundle response = new Bundle();
        response.putString("samlResponse", samlResponse);
        response.putString("relayState", uri.getQueryParameter("RelayState"));
        setResult(RESULT_OK, new Intent().putExtra("response", response));
        finish();
        return true;
    }
}
