package com.example.aa.framework.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class FileSystemUtil {

  /**
   * A file in the given folder of the app's storage (external when mounted); the folder is made.
   */
  public static File createFilePath(Context context, String folder, String fileName) {
    File dir = null;
    if (isExistSDCard()) {
      dir = context.getExternalFilesDir(folder);
    }
    if (dir == null) {
      dir = new File(context.getFilesDir(), folder);
    }
    dir.mkdirs();
    return new File(dir, fileName);
  }

  /**
   * A random name with the extension, given with or without its dot.
   */
  public static String genRandomFileName(String ext) {
    return UUID.randomUUID().toString().replace("-", "") + dotExt(ext);
  }

  public static String getMd5FileName(String url, String ext) {
    return MD5Util.md5(url) + dotExt(ext);
  }

  public static boolean isExistSDCard() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private static String dotExt(String ext) {
    return ext.startsWith(".") ? ext : "." + ext;
  }
}
