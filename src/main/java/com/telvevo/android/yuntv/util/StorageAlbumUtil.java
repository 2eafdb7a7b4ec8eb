/*
 * Turns an album image path into a File, returning null for an empty path or for a file that does
 * not exist; the context is not used.
 */
package com.telvevo.android.yuntv.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 相册选中的图片路径转为文件
 */
public class StorageAlbumUtil {

    /**
     * 路径为空或文件不存在时返回 null
     */
    public static File filter(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return file;
    }
}
