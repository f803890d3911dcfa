/*
 * Checks WebviewActivity as a link field starts it. The address in the "url" extra is loaded with
 * JavaScript on, the "title" extra shows in the custom action bar view, and the back arrow there
 * finishes the screen.
 */
package com.selvimex.androidutils.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvimex.androidutils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Config swaps in a plain Application, so the app's own application class does not run for this
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlainWebViewTest {

    @Test
    public void aLinkFieldOpensItsAddressUnderItsTitleAndBackCloses() {
        // the intent a field shown as a link (MZLabel, valueAsLink=Y) starts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        intent.putExtra("url", "http://127.0.0.1:8089/media/clip.3gp");
        intent.putExtra("title", "Knowledge Link");
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        WebView webView = screen.findViewById(R.id.registration_webview);
        // The shadow records the last loadUrl call, so the address is checked without any network
        // fetch.
        assertEquals("http://127.0.0.1:8089/media/clip.3gp", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.text_webView_actionbar_title);
        assertEquals("Knowledge Link", title.getText().toString());

        // The back arrow is a view inside the custom action bar layout, not the home-up item. A
        // click on it must call finish, which isFinishing shows.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.text_backarrow_Image).performClick();
        assertTrue(screen.isFinishing());
    }
}
