/*
 * Reads the app's own signing certificates through PackageManager and reduces the first one to a
 * string with MD5Util.md5. Each lookup failure becomes null rather than an exception.
 */
package com.example.aa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.example.aa.framework.util.MD5Util;

public class ApkSignUtil {
  public static String getSign(Context context) {
    String sign = null;
    String pkgName = context.getPackageName();
    Signature[] sigs = getRawSignature(context, pkgName);
    if (sigs == null || sigs.length == 0)
      return null;
    // Only the first certificate is hashed, so any further signers have no effect on the result.
    Signature sig = sigs[0];
    sign = MD5Util.md5(sig.toByteArray());
    return sign;
  }

  public static Signature[] getRawSignature(Context context, String pkgName) {
    // Null or empty names return null without querying PackageManager.
    if (pkgName == null || pkgName.length() == 0)
      return null;

    PackageManager pkgMgr = context.getPackageManager();
    PackageInfo info = null;

    try {
      info = pkgMgr.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    if (info == null)
      return null;

    return info.signatures;
  }

}
