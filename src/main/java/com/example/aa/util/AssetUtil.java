/*
 * Loads the table that maps error codes to messages from the app's assets into a map keyed by
 * code.
 */
package com.example.aa.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AssetUtil {
	// 接口错误码 -> 提示信息
	private static final String ERROR_MSG_FILE = "error_code.json";

	/**
	 * Reads the error-code table from assets/error_code.json, a JSON object of code to message.
	 */
	public static Map<String, String> parseErrorMsg(Context context) {
		// On any failure, such as a missing asset or bad JSON, the error is logged and the map
		// keeps whatever entries were read; the caller never gets null.
		Map<String, String> map = new HashMap<String, String>();
		try {
			InputStream in = context.getAssets().open(ERROR_MSG_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The whole file is buffered first because JSONObject needs the complete text; it is
			// decoded as UTF-8.
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String code = it.next();
				map.put(code, json.getString(code));
			}
		} catch (Exception e) {
			LogUtil.e("parseErrorMsg failed: " + e);
		}
		return map;
	}
}
