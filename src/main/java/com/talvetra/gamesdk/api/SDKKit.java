/*
 * Process-wide holder of the application context and the server base URL, which MDKHttp, MDKMomo
 * and the web screens read.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;

/**
 * The SDK's start: the host app calls init once, with its context and the SDK server's URL.
 */
public class SDKKit {
	private static final SDKKit kit = new SDKKit();
	private Context context = null;
	private String serverUrl = null;

	public static SDKKit defaultkit() {
		return kit;
	}

	/**
	 * Points the SDK at its server, e.g. "http://127.0.0.1:8080".
	 */
	public void init(Context context, String serverUrl) {
		// Keeps the application context rather than the one passed in, so the static field does
		// not hold an activity alive.
		this.context = context.getApplicationContext();
		// Callers append paths that start with '/', so a trailing '/' here would put "//" in every
		// address.
		this.serverUrl = serverUrl;
	}

	public Context getContext() {
		return context;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * The host app's package name, which prefixes the SDK's broadcast actions.
	 */
	public String getActionPrefix() {
		// Valid only after init, which sets context.
		return context.getPackageName();
	}
}
