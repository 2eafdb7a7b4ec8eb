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
    HashMap<String, String> mInfoMap = new HashMap<String, String>(4);
    WindowManager manager = act.getWindowManager();

    @SuppressWarnings("deprecation")
    int width = manager.getDefaultDisplay().getWidth();
    @SuppressWarnings("deprecation")
    int height = manager.getDefaultDisplay().getHeight();
    String mResolvingPower = width + "x" + height;

    mInfoMap.put(PHONE_FACTORY, Build.MANUFACTURER);
    mInfoMap.put(PHONE_BRAND, Build.BRAND);
    mInfoMap.put(PHONE_MODEL, Build.MODEL);
    mInfoMap.put(PHONE_SDK_VERSION, Build.VERSION.SDK_INT + "");
    mInfoMap.put(PHONE_OS_VERSION, Build.VERSION.RELEASE);
    mInfoMap.put(PHONE_RESOLUTION, mResolvingPower);
    return mInfoMap;
  }
}
