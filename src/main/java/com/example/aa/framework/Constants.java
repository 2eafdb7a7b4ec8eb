/*
 * Shared constants: a local HTTP base address, File roots from the Android environment, fixed
 * mount paths where external SD cards appear on various devices, and an Intent announcing external
 * storage as mounted. BaseFragment implements this interface, so its subclasses use these names
 * unqualified.
 */
package com.example.aa.framework;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public interface Constants {
    final static String LOCAL = "http://10.0.2.2:8888/";

    final static File FILE_ROOT = new File("/");
    final static File FILE_DATA = Environment.getDataDirectory();
    final static File FILE_EXTERNAL_STORAGE = Environment.getExternalStorageDirectory();
    final static File FILE_EXTERNAL_SD = new File("/mnt/sdcard/external_sd");
    final static File FILE_EXTSDCARD = new File("/storage/extSdCard/");
    final static File FILE_EXTSDCARD_NOTE = new File("/sdcard/extSdCard");
    final static File FILE_EXTSDCARD_S3 = new File("/mnt/extSdCard/");
    final static File FILE_SYSTEM = Environment.getRootDirectory();
    final static File FILE_CACHE = Environment.getDownloadCacheDirectory();
    final static File FILE_PROC = new File("/proc");
    final static File FILE_SYS = new File("/sys");

    final static Intent INTENT_MEDIA_MOUNTED = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FILE_EXTERNAL_STORAGE));
}
