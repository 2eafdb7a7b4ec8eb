/*
 * Builds length-limited log tags and forwards messages to android.util.Log under the fixed tag
 * "applog". logv and logd have empty bodies, so only info, warning and error messages are written.
 */
package com.example.aa.framework.util;

import android.util.Log;

public class LogUtils {
  private static final String LOG_PREFIX = "iosched_";
  private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
  private static final int MAX_LOG_TAG_LENGTH = 24;

  public static String makeLogTag(String str) {
    // A name longer than 16 characters is cut to its first 15, so the tag is 23 characters long.
    if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
      return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
    }

    return LOG_PREFIX + str;
  }

  public static String makeLogTag(Class<?> cls) {
    return makeLogTag(cls.getSimpleName());
  }

  private static final String TAG = "applog";

  public static final void logv(String msg) {}

  public static final void logd(String msg) {}

  public static final void logi(String msg) {
    Log.i(TAG, msg);
  }

  public static final void logw(String msg) {
    Log.w(TAG, msg);
  }

  public static final void loge(String msg) {
    Log.e(TAG, msg);
  }
}
