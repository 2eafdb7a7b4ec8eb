/*
 * Collects device facts into a string map under the PHONE_* keys: manufacturer, brand and model
 * from Build, the SDK level and OS release, and the default display size.
 */
package com.example.aa.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import java.util.HashMap;

/**
 * 硬件信息相关Util
 */
public class HardwareInfoUtil {
  static final public String PHONE_FACTORY = "phone_factory";
  static final public String PHONE_BRAND = "phone_brand";
  static final public String PHONE_MODEL = "phone_model";
  static final public String PHONE_SDK_VERSION = "phone_sdk_version";
  static final public String PHONE_OS_VERSION = "phone_os_version";
  static final public String PHONE_RESOLUTION = "phone_resolution";

  public static HashMap<String, String> getHardwareInfo(Activity act) {
    HashMap<String, String> infoMap = new HashMap<String, String>(4);
    WindowManager manager = act.getWindowManager();

    // Width and height follow the current rotation, so the same device can report 1080x1920 in
    // portrait and 1920x1080 in landscape.
    @SuppressWarnings("deprecation")
    int width = manager.getDefaultDisplay().getWidth();
    @SuppressWarnings("deprecation")
    int height = manager.getDefaultDisplay().getHeight();
    String resolution = width + "x" + height;

    infoMap.put(PHONE_FACTORY, Build.MANUFACTURER);
    infoMap.put(PHONE_BRAND, Build.BRAND);
    infoMap.put(PHONE_MODEL, Build.MODEL);
    // SDK_INT is an int, so string concatenation turns it into text, e.g. 28 becomes "28".
    infoMap.put(PHONE_SDK_VERSION, Build.VERSION.SDK_INT + "");
    infoMap.put(PHONE_OS_VERSION, Build.VERSION.RELEASE);
    infoMap.put(PHONE_RESOLUTION, resolution);
    return infoMap;
  }
}
