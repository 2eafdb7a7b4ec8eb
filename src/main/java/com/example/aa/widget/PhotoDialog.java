/*
 * Dialog offering camera, gallery or cancel for choosing a picture. Each action first checks its
 * runtime permission through PermissionsChecker. If one is missing, it shows a toast and, on API
 * 23 and up, asks the host activity to request it, leaving the dialog open. Otherwise it launches
 * the matching intent and dismisses. Results go to the fragment when one was given, else the
 * activity, under PHOTO_REQUEST_CAMERA or PHOTO_REQUEST_GALLERY. For the camera, the caller reads
 * the image from the file passed as tempFile.
 */
package com.example.aa.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telvevo.android.yuntv.R;
import com.example.aa.framework.util.FileSystemUtil;
import com.example.aa.util.PermissionsChecker;
import com.example.aa.util.ToastUtil;

import java.io.File;

/**
 *
 * 描述：直接从相册获取图片或者拍照，都需要在onActivityResult()里面实现相应的处理
 * 注意：
 *   权限：<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
 *        <uses-permission android:name="android.permission.CAMERA" />
 */

public class PhotoDialog extends android.support.v7.app.AlertDialog {

	/** 相册 */
	public static final int PHOTO_REQUEST_GALLERY = 111;
	/** 拍照 */
	public static final int PHOTO_REQUEST_CAMERA = 222;
	/** 拍照权限请求码 */
	public static final int REQUEST_PERMISSION_CAMERA_CODE = 9999;
	/** 存储权限请求码 */
	public static final int REQUEST_PERMISSION_STORAGE_CODE = 9998;

	private View mCameraBtn;
	private View mAlbumBtn;
	private View mCancelBtn;
	private Activity mContext = null;
	/**
	 * When non-null, intents start from this fragment, so the result reaches its onActivityResult
	 * rather than the activity's.
	 */
	private Fragment mFragment = null;
	/**
	 * Camera output file. It is created on first camera use when not supplied, and kept for later
	 * clicks.
	 */
	private File mTempFile;

	public PhotoDialog(Activity context) {
		super(context);
		mContext = context;
	}

	public PhotoDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public PhotoDialog(Activity context, Fragment fragment, File tempFile) {
		super(context);
		mContext = context;
		mTempFile = tempFile;
		mFragment = fragment;
	}

	public PhotoDialog(Activity context, File tempFile) {
		super(context);
		mContext = context;
		mTempFile = tempFile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photo);

		mCameraBtn = findViewById(R.id.camera_btn);
		mAlbumBtn = findViewById(R.id.album_btn);
		mCancelBtn = findViewById(R.id.cancle_btn);

		mCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Camera permission is checked first, then storage, and only one request is made
				// per click. After granting, the user taps again; the grant result arrives at the
				// activity's onRequestPermissionsResult, not here.
				if (PermissionsChecker.lacksPermissions(mContext, Manifest.permission.CAMERA)) {
					ToastUtil.toast(getContext(), "调用摄像头权限已经被系统禁止");
					/** 动态请求相机权限 */
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						mContext.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
				}else if (PermissionsChecker.lacksPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					ToastUtil.toast(getContext(), "存储文件权限已经被系统禁止");
					/** 动态请求存储权限 */
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA_CODE);
				} else {
					// The intent is launched before dismissing, while the activity or fragment
					// reference is still used.
					camera();
					dismiss();
				}
			}
		});

		mAlbumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 需要检查存储权限  并判断是否需要动态获取 */
				if (PermissionsChecker.lacksPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					ToastUtil.toast(getContext(), "存储文件权限已经被系统禁止");
					/** 动态请求存储权限 */
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE_CODE);
				}else {
					album();
					dismiss();
				}
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	private void album() {
		// 调用android自带的图库
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Limits the picker to images; the chosen item's Uri comes back in the result intent.
		intent.setType("image/*");

		if (mFragment != null) {
			mFragment.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		} else {
			mContext.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}
	}

	private void camera() {
		// 调用android的相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT is set only when external storage exists. Without it no output file is
		// named, and the caller gets whatever the camera app puts in the result intent.
		if (FileSystemUtil.isExistSDCard()) {
			if (mTempFile == null) {
				mTempFile = FileSystemUtil.createFilePath(mContext, "photo", FileSystemUtil.genRandomFileName(".xm"));
			}
			Uri uri = Uri.fromFile(mTempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}

		if (mFragment != null) {
			mFragment.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		} else {
			mContext.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		}
	}

}
