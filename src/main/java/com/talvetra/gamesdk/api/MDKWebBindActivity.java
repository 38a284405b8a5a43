/*
 * Hosts the bind page and watches its navigations for the completion URL, then hands the page's
 * result to the caller as the activity result.
 */
package com.talvetra.gamesdk.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The server's phone-binding form. Once the phone is bound, the server redirects to /bind/done;
 * this screen then finishes with RESULT_OK and the extras "token" and "profile" (the profile
 * JSON).
 */
public class MDKWebBindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showServerPage("/bind", new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL returns false, so the WebView loads it normally and the form's own
				// pages stay in this screen.
				if (!url.startsWith(SDKKit.defaultkit().getServerUrl() + "/bind/done")) {
					return false;
				}
				// getQueryParameter decodes each value and gives null when the parameter is
				// absent.
				Uri uri = Uri.parse(url);
				Intent data = new Intent();
				data.putExtra("token", uri.getQueryParameter("token"));
				data.putExtra("profile", uri.getQueryParameter("profile"));
				setResult(RESULT_OK, data);
				finish();
				// Returning true stops the WebView from loading the done URL.
				return true;
			}
		});
	}
}
