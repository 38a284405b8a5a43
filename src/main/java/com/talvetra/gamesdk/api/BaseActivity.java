/*
 * Gives the SDK's screens two helpers: one starts an AsyncTaskBase, the other fills the screen
 * with a WebView that loads a path on the SDK server.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the SDK's screens.
 */
public class BaseActivity extends Activity {

	/**
	 * Starts the task; its work runs off the main thread and its hooks on it.
	 */
	@SuppressWarnings("rawtypes")
	protected void execAsyncTask(AsyncTaskBase task) {
		// Runs with no params, so executeTask gets an empty array.
		task.execute();
	}

	/**
	 * Shows the SDK server's page at path, with a client that keeps its links in this screen.
	 */
	protected void showServerPage(String path, WebViewClient client) {
		WebView webView = new WebView(this);
		// The WebView replaces any layout and becomes the whole content.
		setContentView(webView);
		webView.setWebViewClient(client);
		// Path is appended with nothing in between, so it must begin with '/', as every caller's
		// path does.
		webView.loadUrl(SDKKit.defaultkit().getServerUrl() + path);
	}
}
