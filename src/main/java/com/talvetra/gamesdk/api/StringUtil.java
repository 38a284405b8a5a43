/*
 * String checks shared across the SDK that accept null.
 */
package com.talvetra.gamesdk.api;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null becomes "", anything else is trimmed.
	 */
	public static String normalize(String str) {
		// trim removes leading and trailing characters up to and including space.
		return str == null ? "" : str.trim();
	}

	public static boolean isUrl(String str) {
		return str != null && (str.startsWith("http://") || str.startsWith("https://"));
	}
}
