/*
 * Converts UTC timestamp strings to epoch milliseconds and formats them in the device's default
 * time zone. getTime returns 0 on any failure, and both text methods treat a result of 0 or less
 * as failure and return an empty string.
 */
package com.example.aa.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatterUtil {
	public static String format(long timestamp, String format) {
		Date day = new Date(timestamp);
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(day);
	}
	
	/**
	 * 输入为UTC时间，格式：yyyy-MM-dd HH:mm:ss(.SSSSSS)，将秒以后的部分忽略。
	 * 解析失败时返回0
	 * @param timestr
	 */
	public static long getTime(String timestr) {
		long time = 0;
		try {
			// A T separator becomes a space and everything from the first dot is cut, so
			// fractional seconds and anything after them are dropped; null input ends in the catch
			// and yields 0.
			timestr = timestr.replace("T", " ");
			if (timestr.indexOf(".") > -1) {
				timestr = timestr.substring(0, timestr.indexOf("."));
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dt = df.parse(timestr);
			time = dt.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * UTC时间字符串格式化成本地时间显示
	 * @param timestr
	 */
	public static String timestrToText(String timestr) {
		long time = getTime(timestr);
		if (time > 0) {
			return format(time, "yyyy-MM-dd HH:mm:ss");
		} else {
			return "";
		}
	}
	
	/**
	 * UTC时间字符串按指定格式格式化成本地时间显示
	 * @param timestr
	 * @param formatter
	 */
	public static String timestrToText(String timestr, String formatter) {
		long time = getTime(timestr);
		if (time > 0) {
			return format(time, formatter);
		} else {
			return "";
		}
	}
}
