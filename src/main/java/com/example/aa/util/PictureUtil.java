/*
 * Decodes image files at reduced size in two passes. A bounds-only pass reads the dimensions,
 * calculateInSampleSize picks a sample rate against 480x800, and the second pass decodes with it.
 * getAlbumDir gives the public Pictures/compress folder, creating it on first use.
 */
package com.example.aa.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * 图片压缩：按屏幕大小缩小解码，压缩后的副本放在相册目录里
 */
public class PictureUtil {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 按 480x800 计算采样率，缩小解码
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this fills only outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller of the two ratios is taken, so neither side shrinks below its limit by
			// more than rounding. Example: 3000x4000 gives round(4000/800)=5 and
			// round(3000/480)=6, so the sample rate is 5.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 压缩图片的存放目录
	 */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "compress");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
