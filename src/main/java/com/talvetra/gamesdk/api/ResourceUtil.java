/*
 * A single lookup through Resources.getIdentifier in the context's own package.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;

/**
 * Finds resources by name, so the screens work with the host app's merged resources.
 */
public class ResourceUtil {

	/**
	 * The id of the resource of this type ("layout", "id", "drawable"...) and name in the
	 * context's package, or 0 when there is none.
	 */
	public static int getResourceId(Context context, String type, String name) {
		// For example type "drawable" and name "mdk_round_wemen" give that drawable's id; callers
		// must treat 0 as not found.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
