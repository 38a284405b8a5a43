/*
 * Fetches the common questions and shares posts through MDKHttp. A share starts from the base form
 * built by shareForm, adds either an inline image or an image URL, and POSTs the result to /share.
 * A server error arrives as an MDKException carrying the server's ec.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback, common questions and sharing to the feed. The server calls block: run them off the
 * main thread.
 */
public class MDKOperate {

	public Intent getFeedbackActivityIntent(Context context) {
		return new Intent(context, MDKWebFeedbackActivity.class);
	}

	/**
	 * The common questions; a quick-login user who has not bound a phone gets error 30404.
	 */
	public List<Question> getQuestions() throws MDKException {
		// A reply without a questions array yields an empty list, not an error.
		JSONArray array = MDKHttp.request("/questions", null).optJSONArray("questions");
		List<Question> questions = new ArrayList<Question>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// optString turns a missing field into "", and Question also turns a null label into
			// "".
			questions.add(new Question(item.optString("id"), item.optString("label"),
					item.optString("content")));
		}
		return questions;
	}

	/**
	 * Shares content with the image file, or with no image when file is null.
	 */
	public void shareToFeed(String content, File file, String scheme, String callBackId,
			String summary) throws MDKException {
		// Null values in the base fields are dropped when MDKHttp builds the body.
		Map<String, String> form = shareForm(content, scheme, callBackId, summary);
		if (file != null) {
			try {
				// The whole file is read into memory and sent as one Base64 value; NO_WRAP leaves
				// out the line breaks that would otherwise go into the form field.
				form.put("image", Base64.encodeToString(MDKHttp.readAll(new FileInputStream(file)),
						Base64.NO_WRAP));
			} catch (IOException e) {
				// A missing or unreadable file is reported as a client parameter error, not as a
				// network one.
				throw new MDKException(40105, "客户端参数错误(image file not readable)");
			}
		}
		MDKHttp.request("/share", form);
	}

	/**
	 * Shares content with the image at imageUrl.
	 */
	public void shareToFeedWithUrl(String content, String imageUrl, String scheme,
			String callBackId, String summary) throws MDKException {
		Map<String, String> form = shareForm(content, scheme, callBackId, summary);
		// A null imageUrl is dropped from the body like any other null field, so the post is
		// shared without an image.
		form.put("imageurl", imageUrl);
		MDKHttp.request("/share", form);
	}

	private Map<String, String> shareForm(String content, String scheme, String callBackId,
			String summary) {
		// A new map on each call, so callers may add keys to it.
		Map<String, String> form = new HashMap<String, String>();
		form.put("content", content);
		form.put("summary", summary);
		form.put("scheme", scheme);
		form.put("callbackid", callBackId);
		return form;
	}
}
