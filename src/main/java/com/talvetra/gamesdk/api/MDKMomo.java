/*
 * Facade over the session. The login type lives in AccountManager, the profile in the public
 * persional field and the server URL in SDKKit; logout clears the first two.
 */
package com.talvetra.gamesdk.api;

import android.content.pm.PackageManager;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * The signed-in session as the screens see it.
 */
public class MDKMomo {
	private static final MDKMomo momo = new MDKMomo();
	/** The profile that MDKInfo fetched last; null before that and after logout. */
	public MDKPersional persional = null;

	public static MDKMomo defaultMDKMomo() {
		return momo;
	}

	public MDKUserType getUserType() {
		return AccountManager.getInstance().getUserType();
	}

	/**
	 * Whether the client app, which opens the forum and the profile editor, is installed.
	 */
	public boolean isSupportGameSDK() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent. Only
			// installation is checked, not whether the client has the screens.
			SDKKit.defaultkit().getContext().getPackageManager()
					.getPackageInfo(MDKLaunch.CLIENT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void logout() {
		// Both are cleared together, so no profile outlives its login type.
		AccountManager.getInstance().setUserType(null);
		persional = null;
	}

	public String getMomoAPKDownloadUrl() {
		// Built from the server URL, so it follows whatever SDKKit.init set.
		return SDKKit.defaultkit().getServerUrl() + "/download/client.apk";
	}
}
