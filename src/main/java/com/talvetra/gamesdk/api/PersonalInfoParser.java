/*
 * Checks the reply's ec first, then copies its fields into an MDKPersional that the caller owns.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKSexType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a profile reply: {"ec":0,"userid","name","age","sex":"F"|"M","photos":[urls]}.
 */
public class PersonalInfoParser {

	/**
	 * Fills persional from the reply; an error reply throws its MDKException.
	 */
	public static void parse(JSONObject json, MDKPersional persional) throws JSONException,
			MDKException {
		// Done first, so an error reply throws its MDKException instead of a JSONException about
		// missing fields.
		MDKHttp.checkError(json);
		// userid, age and sex are required and throw JSONException when absent; name is optional
		// and becomes "".
		persional.setUserId(json.getString("userid"));
		persional.setName(json.optString("name"));
		persional.setAge(json.getInt("age"));
		// Only "F" gives Female; "M", any other text, or a lower-case "f" gives Male.
		persional.setSexType("F".equals(json.getString("sex")) ? MDKSexType.Female : MDKSexType.Male);
		JSONArray photos = json.optJSONArray("photos");
		// Without photos the field keeps its earlier value, which is null for a new object.
		if (photos != null) {
			String[] urls = new String[photos.length()];
			for (int i = 0; i < urls.length; i++) {
				urls[i] = photos.getString(i);
			}
			persional.setSmallPhotoUrls(urls);
		}
	}
}
