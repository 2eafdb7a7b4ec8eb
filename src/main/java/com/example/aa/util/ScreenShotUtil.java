/*
 * Captures the screen or a WebView as a JPEG file named by FileSystemUtil, announces a saved file
 * to the media scanner and reports the outcome with a toast. The Activity overload crops the decor
 * view's drawing cache below the status bar and goes through shoot. The WebView overloads first
 * check the storage write permission, render the page's Picture into an ARGB_8888 bitmap,
 * optionally crop it, and call savePic directly. Every saving path ends in savePic, whose boolean
 * decides both the broadcast and the toast.
 */
package com.example.aa.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.example.aa.framework.util.FileSystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {

	// 获取指定Activity的屏幕图,去掉状态栏
	private static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
		// the window.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height, so with a 1920
		// px display and a top of 72 the crop starts at row 72 and is 1848 px tall.
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight()
				- statusBarHeight;
		Bitmap cropped = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height);
		view.destroyDrawingCache();
		return cropped;
	}

	// 保存到sdcard
	private static boolean savePic(Bitmap b, File file) {
		boolean ret = false;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			if (null != fos) {
				// Quality 100 is the highest JPEG setting; any exception while opening or writing
				// leaves ret false, so callers only ever see a boolean.
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				ret = true;
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return ret;
	}

	// 截取当前屏幕并保存到指定文件
	private static boolean shoot(Activity activity, File file) {
		if (file == null) {
			return false;
		}
		// Missing parent directories are created first so the FileOutputStream in savePic can open
		// the file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		boolean ret = ScreenShotUtil.savePic(ScreenShotUtil.takeScreenShot(activity),
				file);
		if (ret) {
			// notify system the file is ready.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			activity.sendBroadcast(intent);
		}
		return ret;
	}

	/**
	 * Unlike the WebView overloads, this path does no permission check before writing.
	 */
	public static void doShoot(Activity act) {
		
		String fileName = FileSystemUtil.genRandomFileName("jpg");
		File file = FileSystemUtil.createFilePath(act,
				"telvevo", fileName);
		boolean ret = ScreenShotUtil.shoot(act, file);
		if (ret) {
			ToastUtil.toast(act, "截屏成功，已经保存到相册");
		} else {
			ToastUtil.toast(act, "截屏失败");
		}
		
	}
	
	public static void doShoot(Activity act, WebView webView) {
		// Without storage write permission the method shows a toast, requests the permission with
		// code 999 on API 23 and later, and returns without capturing, so another call is needed
		// once the permission is granted.
		if (PermissionsChecker.lacksPermissions(act,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ToastUtil.toast(act, "存储权限已经被系统禁止");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				act.requestPermissions(
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						999);
			}
			return;
		}
		// capturePicture records the whole page content, so the bitmap is sized to the page rather
		// than the visible viewport.
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
				snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		String fileName = FileSystemUtil.genRandomFileName("jpg");
		File file = FileSystemUtil.createFilePath(act, "telvevo", fileName);
		boolean ret = ScreenShotUtil.savePic(bmp, file.getAbsoluteFile());
		if (ret) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file.getAbsoluteFile());
			intent.setData(uri);
			act.sendBroadcast(intent);
			ToastUtil.toast(act, "截屏成功，已经保存到相册");
		} else {
			ToastUtil.toast(act, "截屏失败");
		}
		bmp.recycle();
	}

	public static void doShoot(Activity act, WebView webView, float x, float y,
			float w, float h) {
		if (PermissionsChecker.lacksPermissions(act,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ToastUtil.toast(act, "存储权限已经被系统禁止");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				act.requestPermissions(
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						999);
			}
			return;
		}
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
				snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		// The crop rectangle is passed through DensityUtil.dip2px, and the converted region must
		// lie inside the page bitmap or createBitmap throws IllegalArgumentException.
		int mx = DensityUtil.dip2px(act, x);
		int my = DensityUtil.dip2px(act, y);
		int mw = DensityUtil.dip2px(act, w);
		int mh = DensityUtil.dip2px(act, h);
		Bitmap cropBmp = Bitmap.createBitmap(bmp, mx, my, mw, mh, null, false);
		String fileName = FileSystemUtil.genRandomFileName("jpg");
		File file = FileSystemUtil.createFilePath(act, "telvevo", fileName);
		boolean ret = ScreenShotUtil.savePic(cropBmp, file.getAbsoluteFile());
		if (ret) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file.getAbsoluteFile());
			intent.setData(uri);
			act.sendBroadcast(intent);
			ToastUtil.toast(act, "截屏成功，已经保存到相册");
		} else {
			ToastUtil.toast(act, "截屏失败");
		}
		bmp.recycle();
		cropBmp.recycle();
	}
}
