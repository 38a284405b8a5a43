/*
 * Wraps two server reads. getPersonalInfo also replaces the profile shared in MDKMomo, which the
 * screens read later.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONException;

/**
 * The signed-in user's data on the SDK's server. The calls block: run them off the main thread.
 */
public class MDKInfo {

	/**
	 * Fetches the profile and keeps it in MDKMomo.persional.
	 */
	public MDKPersional getPersonalInfo() throws MDKException {
		MDKPersional persional = new MDKPersional();
		try {
			PersonalInfoParser.parse(MDKHttp.request("/profile", null), persional);
		} catch (JSONException e) {
			throw new MDKException(MDKHttp.ERROR_NETWORK, "服务器返回数据错误");
		}
		// Stored only after a full parse, so a failed call leaves the previous profile in place.
		MDKMomo.defaultMDKMomo().persional = persional;
		return persional;
	}

	/**
	 * The user's id in the client app; the profile editor there needs it.
	 */
	public String getMmid() throws MDKException {
		// Null when the reply has no mmid; getProfileActivityIntent then rejects it with 40105.
		return MDKHttp.request("/mmid", null).optString("mmid", null);
	}
}
