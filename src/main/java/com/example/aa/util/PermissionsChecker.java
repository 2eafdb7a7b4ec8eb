/*
 * Checks runtime permissions through ContextCompat: lacksPermissions tests each given name with
 * lacksPermission and reports whether at least one is denied.
 */
package com.example.aa.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
  /**
   *
   * @param context 上下文
   * @param permissions Manifest.permission.XXX
   * @return 是否有权限没有被允许
   */
  public static boolean lacksPermissions( Context context, String... permissions ) {
    boolean lacksAny = false;
    // Stops at the first denied permission; an empty argument list returns false.
    for ( String permission : permissions ) {
      if ( lacksPermission( context, permission ) ) {
        lacksAny = true;
        break;
      }
    }
    return lacksAny;
  }

  /**
   * 判断应用是否已经获取某项权限
   * @param context
   * @param permission  Manifest.permission.XXX
   * @return  如果应用没有被授予权限，返回true
   */
  private static boolean lacksPermission( Context context, String permission ) {
    return ContextCompat.checkSelfPermission( context, permission ) == PackageManager.PERMISSION_DENIED;
  }

}
