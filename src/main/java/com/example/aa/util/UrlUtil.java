package com.example.aa.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

	/**
	 * The query parameters of a URL (the part after "?"), values left encoded. A URL without a
	 * query gives an empty map.
	 */
	public static Map<String, String> urlRequest(String url) {
		if (url == null) {
			return new HashMap<String, String>();
		}
		int index = url.indexOf('?');
		if (index < 0) {
			return new HashMap<String, String>();
		}
		return contentParse(url.substring(index + 1));
	}

	/**
	 * Parses "key=value&key=value" into a map, values left encoded.
	 */
	public static Map<String, String> contentParse(String content) {
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(content)) {
			return map;
		}
		for (String pair : content.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}
}
