package com.selvimex.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The bridge to the 3D viewer page (asset 3d_image_urn.html): hands it the access token and the
 * model's URN, and lets the page report back.
 */
public class JSHandler {
    private final Activity activity;
    private final WebView webView;

    public JSHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Calls the page's loadDocument(token, urn). */
    public void jsLoadDocument(final String token, final String urn) {
        final String script = "javascript:loadDocument('" + escape(token) + "','" + escape(urn) + "')";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /** Called by the page when the model could not be shown. */
    @JavascriptInterface
    public void onLoadFailed(String message) {
        android.util.Log.w("JSHandler", "3D view: " + message);
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
