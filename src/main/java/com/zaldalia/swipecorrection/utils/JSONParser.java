package com.zaldalia.swipecorrection.utils;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Loads one JSON object over HTTP (the shop's item list and currency rate).
 */
public class JSONParser {

	/**
	 * Sends the params as a query and parses the reply; null when the request fails, the reply is
	 * not 200 or not a JSON object.
	 */
	public JSONObject getJSONFromURL(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (query.length() > 0) query.append('&');
					// A null name or value makes encode throw, and the whole call then returns
					// null. Spaces are sent as '+'.
					query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			if (query.length() > 0) url += "?" + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Five seconds for connecting and five for each read. A timeout lands in the catch and
			// gives null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) text.write(buffer, 0, read);
			in.close();
			conn.disconnect();
			// A reply that does not parse as one JSON object throws here and is caught.
			return new JSONObject(text.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
