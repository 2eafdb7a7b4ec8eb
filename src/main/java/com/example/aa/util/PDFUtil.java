/*
 * Asks the system to open a local file as application/pdf in a new task. If starting the activity
 * throws, e.g. when no viewer is installed, a long toast asks the user to install a PDF reader.
 */
package com.example.aa.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class PDFUtil {

  public static void openPdfReader( Activity act, File localPdfFile ) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri = Uri.fromFile(localPdfFile);
      intent.setDataAndType(uri, "application/pdf");
      act.startActivity(intent);
    } catch (Exception e) {
      ToastUtil.toast( act, "您没有安装PDF阅读程序，请到各大应用商店下载。推荐安装Adobe Acrobat。", Toast.LENGTH_LONG);
    }
  }

}
