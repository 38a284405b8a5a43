/*
 * Builds intents but never starts them. Client-app intents are checked against the package
 * manager, so a caller can catch MDKException and fall back to another screen.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvetra.gamesdk.exception.MDKException;

/**
 * Intents for the SDK's own screens and for the client app's screens.
 */
public class MDKLaunch {
	/**
	 * The client app's package; MDKMomo checks whether it is installed, and the tests install a
	 * package under this name.
	 */
	static final String CLIENT_PACKAGE = "com.talvetra.client";

	public Intent getQuestionsActivityIntent(Context context) {
		return new Intent(context, MDKQuestionsActivity.class);
	}

	/**
	 * The tips screen shown instead of a client app screen: it offers phone binding to a
	 * quick-login user and the client download to anyone else.
	 */
	public Intent getFallbackIntent(Context context, boolean isLoginQuick) {
		Intent it = new Intent(context, MDKTipsActivity.class);
		// The tips screen reads this to choose what it offers.
		it.putExtra("isLoginQuick", isLoginQuick);
		return it;
	}

	public Intent getMomobaActivityIntent(Context context) throws MDKException {
		return getClientIntent(context, "talvetraclient://forum");
	}

	public Intent getProfileActivityIntent(String mmid, Context context) throws MDKException {
		// Rejected with 40105 instead of building a profile URI that has no id.
		if (mmid == null) {
			throw new MDKException(40105, "客户端参数错误(mmid is null)");
		}
		// Uri.encode escapes the id, so "600010086" passes unchanged and a character such as '&'
		// cannot add query parameters.
		return getClientIntent(context, "talvetraclient://profile?mmid=" + Uri.encode(mmid));
	}

	/**
	 * A view intent for the client app; 40213 when the installed client cannot open it.
	 */
	private Intent getClientIntent(Context context, String uri) throws MDKException {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Pinning the package keeps another app that registers the same scheme from handling the
		// intent.
		it.setPackage(CLIENT_PACKAGE);
		// Null means the client is not installed or has no activity for this URI; both cases get
		// 40213.
		if (context.getPackageManager().resolveActivity(it, 0) == null) {
			throw new MDKException(40213, "客户端版本过低，无法打开该页面，请升级客户端");
		}
		return it;
	}
}
