/*
 * Reads and writes app settings in the default SharedPreferences, committing each write
 * synchronously. The string and boolean helpers skip null arguments. Gesture password and portrait
 * keys append MD5Util.md5 of App.getCurrentUserId, so they change with the current user. The
 * session id and user JSON pass through DesUtil before storing and after reading, and when that
 * throws the value as given is used instead.
 */
package com.example.aa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.example.aa.App;
import com.example.aa.framework.util.MD5Util;
import com.example.aa.model.User;

public class SharedPreferencesUtil {

	/**
	 * A null context, key or value makes the write a no-op, so passing null never clears an entry;
	 * an empty string has to be stored instead.
	 */
	public static void setSharedPreferences(Context ctx, String key, String value) {
		if (ctx == null) {
			return;
		}
		if (key == null) {
			return;
		}
		if (value == null) {
			return;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Any null argument, including a null defValue, returns an empty string rather than the
	 * default.
	 */
	public static String getSharedPreferencesValue(Context ctx, String key, String defValue) {
		if (ctx == null) {
			return "";
		}
		if (key == null) {
			return "";
		}
		if (defValue == null) {
			return "";
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString(key, defValue);
	}

	public static void setSharedPreferences(Context ctx, String key, boolean value) {
		if (ctx == null) {
			return;
		}
		if (key == null) {
			return;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * A null context or key returns false even when defValue is true.
	 */
	public static boolean getSharedPreferencesValue(Context ctx, String key, boolean defValue) {
		if (ctx == null) {
			return false;
		}
		if (key == null) {
			return false;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * The error count is stored under a single int key that is not tied to the user, and reads 0
	 * when absent.
	 */
	public static int getGestureVerifyErrorTimes(Context ctx) {
		if (ctx == null) {
			return 0;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getInt("gvet", 0);
	}

	public static void setGestureVerifyErrorTimes(Context ctx, int times) {
		if (ctx == null) {
			return;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("gvet", times);
		editor.commit();
	}

	public static String getGesturePassword(Context ctx) {
		return getSharedPreferencesValue(ctx, "g_p_" + MD5Util.md5(App.getCurrentUserId()), "");
	}

	public static void setGesturePassword(Context ctx, String value) {
		setSharedPreferences(ctx, "g_p_" + MD5Util.md5(App.getCurrentUserId()), value);
	}

	public static boolean hasGesturePassword(Context ctx) {
		String pwd = getGesturePassword(ctx);
		// A value made only of whitespace counts as no password.
		return pwd != null && pwd.trim().length() != 0;
	}

	public static String getSid(Context ctx) {
		// An empty or missing value returns an empty string without calling decrypt.
		String value = getSharedPreferencesValue(ctx, "sd", "");
		if (TextUtils.isEmpty(value)) {
			value = "";
		} else {
			try {
				value = DesUtil.getInstance().decrypt(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static void setSid(Context ctx, String value) {
		if (TextUtils.isEmpty(value)) {
			setSharedPreferences(ctx, "sd", "");
		} else {
			try {
				setSharedPreferences(ctx, "sd", DesUtil.getInstance().encrypt(value));
			} catch (Exception e) {
				e.printStackTrace();
				// If encryption throws, the value is stored exactly as given.
				setSharedPreferences(ctx, "sd", value);
			}
		}
	}

	public static boolean hasSid(Context ctx) {
		String sid = getSid(ctx);
		return sid != null && sid.trim().length() != 0;
	}

	public static void setUser(Context ctx, User user) {
		if(user == null) {
			// A null user is stored as an empty string, which getUser turns back into null.
			setSharedPreferences(ctx, "user", "");
			return;
		}
		String json = user.getJsonString();
		try {
			json = DesUtil.getInstance().encrypt(json);
		} catch (Exception e) {
		}
		setSharedPreferences(ctx, "user", json);
	}
	
	public static User getUser(Context ctx) {
		String value = getSharedPreferencesValue(ctx, "user", "");
		if (TextUtils.isEmpty(value)) return null;
		String json = value;
		try {
			json = DesUtil.getInstance().decrypt(value);
		} catch (Exception e) {
		}
		// ObjectMapper.bindModel builds the User from the decrypted JSON, or from the stored text
		// itself when decrypt threw.
		return ObjectMapper.bindModel(json, User.class);
	}
	
	public static String getPortrait(Context ctx) {
		return getSharedPreferencesValue(ctx, "pt" + MD5Util.md5(App.getCurrentUserId()), "");
	}

	public static void setPortrait(Context ctx, String value) {
		setSharedPreferences(ctx, "pt" + MD5Util.md5(App.getCurrentUserId()), value);
	}

	public static boolean getNewMessageFlag(Context ctx) {
		return getSharedPreferencesValue(ctx, "nm", false);
	}
	
	public static void setNewMessageFlag(Context ctx, boolean hasNewMessage) {
		setSharedPreferences(ctx, "nm", hasNewMessage);
	}
}
