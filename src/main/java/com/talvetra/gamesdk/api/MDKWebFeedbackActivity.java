/*
 * Shows the server's feedback page full-screen, using a default WebViewClient.
 */
package com.talvetra.gamesdk.api;

import android.os.Bundle;
import android.webkit.WebViewClient;

/**
 * The server's feedback form.
 */
public class MDKWebFeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showServerPage("/feedback", new WebViewClient());
	}
}
