/*
 * Vibrates the device only when the stored isNeedVibrate preference allows it, which defaults to
 * true. Each check rereads the preference into the static field, so after any get or set the field
 * matches the stored value.
 */
package com.example.aa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * 震动工具类
 */
public class VibrateUtil {

	/**
	 * 是否需要震动,默认需要
	 */
	public static boolean isNeedVibrate = true;

	/**
	 * 设置震动时间,单位ms
	 * 
	 * @param milliseconds
	 */
	public static void Vibrate(Context context, long milliseconds) {
		if (getIsNeedVibrate(context)) {
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibration needs the VIBRATE permission declared in the manifest.
			vib.vibrate(milliseconds);
		}
	}

	/**
	 * 震动间隔
	 * 
	 * @param pattern
	 *            型如{100,300,100,300}//停止100ms开始一次震动，再次停止300ms ，再次震动
	 * @param isRepeat
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		if (getIsNeedVibrate(context)) {
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Repeat index 1 restarts the pattern at its second element, so the first delay plays
			// only once and the rest loops until cancelled; -1 plays the pattern once.
			vib.vibrate(pattern, isRepeat ? 1 : -1);
		}
	}

	/**
	 * 设置是否需要、持久化存储
	 */
	public static void setIsNeedVibrate(Context ctx, boolean isNeed) {
		isNeedVibrate = isNeed;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isNeedVibrate", isNeedVibrate);
		editor.commit();
	}

	/**
	 * 获取震动是否开启
	 */
	public static boolean getIsNeedVibrate(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		isNeedVibrate = sp.getBoolean("isNeedVibrate", true);
		return isNeedVibrate;
	}

}
