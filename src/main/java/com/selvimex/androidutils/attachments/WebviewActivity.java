/*
 * Shows a web page in a WebView, taking the URL from the launching intent's "url" extra and an
 * optional "title" extra for a custom action bar whose back arrow closes the activity. The branded
 * theme is applied before the layout is inflated, and portrait orientation is forced on each
 * resume when a feature flag is included.
 */
package com.selvimex.androidutils.attachments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

public class WebviewActivity extends AppCompatActivity {

	WebView webview;
	private Typeface typeFace;
	private String title;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView so the inflated layout and action bar pick
		// it up.
		setAppTheme();
		setContentView(R.layout.activity_webview);
        intent=getIntent();
		String webviewURL = intent.getStringExtra("url");
		// Without a "title" extra the title falls back to an empty string, which setupActionbar
		// later shows as-is.
		if(intent.getExtras().containsKey("title")){
			title=intent.getStringExtra("title");
		}else{
			title="";
		}
        webview = (WebView) findViewById(R.id.registration_webview);
		// Loaded before setupActionbar runs because that method applies this typeface to the
		// back-arrow text.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
		setupActionbar();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);

		webview.getSettings().setAllowFileAccess(true);
		webview.loadUrl(webviewURL);
	}

	private void setupActionbar(){
		ActionBar bar = getSupportActionBar();
		bar.setCustomView(R.layout.webview_actionbar_layout);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so just the custom view
		// is shown.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView backarrow = bar.getCustomView().findViewById(R.id.text_backarrow_Image);
		TextView actionBarTitle = bar.getCustomView().findViewById(R.id.text_webView_actionbar_title);
		bar.getCustomView().findViewById(R.id.img_Status).setVisibility(View.GONE);
		bar.getCustomView().findViewById(R.id.progress_Status).setVisibility(View.GONE);

		backarrow.setTypeface(typeFace);
		CXBranding.getInstance().setActionBarBackArrowColor(this, backarrow);
		CXBranding.getInstance().setActionBarTitleColor(this,actionBarTitle);
		backarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		actionBarTitle.setText(title);
	}

	private void setAppTheme(){
		CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme2);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume rather than once in onCreate.
		if(AccessControlManager.getInstance().isFeatureIncluded(this,"FEATURE_FORCE_ENABLE_PORTRAIT")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
