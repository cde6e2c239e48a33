/*
 * Locks the orientation first when asked, then loads one URL taken from JSON carried in the data
 * extra. Back walks the page history before it leaves the activity.
 */
package org.egret.java.MahjongAndroid;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the page data.webUrl, in the orientation asked for (1 landscape, 2 portrait). */
public class WebViewActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than 1 or 2, including the default 0 when the extra is absent, leaves
		// the orientation to the system.
		int orientation = getIntent().getIntExtra("orientation", 0);
		if (1 == orientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (2 == orientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// passing them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		try {
			mWebView.loadUrl(new JSONObject(getIntent().getStringExtra("data")).getString("webUrl"));
		} catch (JSONException e) {
			Log.e("WebViewActivity", "", e);
			// With no URL to show, the activity closes at once.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
