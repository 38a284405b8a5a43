/*
 * Opens one question's page in a WebView with a default client.
 */
package com.talvetra.gamesdk.api;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

/**
 * The server's page of one common question, the one whose id is the extra "id".
 */
public class MDKQuestionDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uri.encode escapes the id, so characters such as '&' stay inside the id value.
		showServerPage("/question?id=" + Uri.encode(getIntent().getStringExtra("id")),
				new WebViewClient());
	}
}
