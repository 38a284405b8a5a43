/*
 * Every server call goes through request: it builds the address from SDKKit, sends an optional
 * form, reads the whole body, parses it as JSON and turns a nonzero ec into an MDKException.
 * Transport failures and parse failures both become ERROR_NETWORK, so callers handle a single
 * exception type.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls the SDK's server at SDKKit's URL. Replies are JSON with "ec" (0 for success) and "em",
 * the message of an error.
 */
class MDKHttp {
	/** The code of a call that got no usable reply. */
	static final int ERROR_NETWORK = -1;

	/**
	 * Throws the reply's error, if it is one.
	 */
	static void checkError(JSONObject json) throws MDKException {
		// optInt gives 0 when ec is missing or not a number, so a reply without ec counts as
		// success.
		int ec = json.optInt("ec");
		if (ec != 0) {
			// optString gives "" when em is missing.
			throw new MDKException(ec, json.optString("em"));
		}
	}

	/**
	 * Closes the stream even when a read fails; the caller must not use it afterwards.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * GETs the path, or POSTs the form's fields to it when form is not null; a null value is left
	 * out of the form.
	 */
	static JSONObject request(String path, Map<String, String> form) throws MDKException {
		try {
			// Before SDKKit.init the server URL is null and the address begins with "null". URL
			// rejects that with a MalformedURLException, an IOException, so the call reports
			// ERROR_NETWORK.
			HttpURLConnection conn = (HttpURLConnection) new URL(SDKKit.defaultkit().getServerUrl()
					+ path).openConnection();
			// 15 seconds to connect and 15 seconds per read; a timeout is an IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (form != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> field : form.entrySet()) {
					// For example {content=hi, image=null} gives the body "content=hi". The first
					// field kept gets no '&', and field order follows the map's iteration.
					if (field.getValue() != null) {
						body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
								.append(URLEncoder.encode(field.getValue(), "UTF-8"));
					}
				}
				// setDoOutput makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// For an HTTP error status getInputStream throws IOException, so such replies also end
			// as ERROR_NETWORK and are never parsed.
			JSONObject json = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
			checkError(json);
			return json;
		} catch (IOException e) {
			throw new MDKException(ERROR_NETWORK, "网络连接失败，请稍后重试");
		} catch (JSONException e) {
			throw new MDKException(ERROR_NETWORK, "服务器返回数据错误");
		}
	}
}
