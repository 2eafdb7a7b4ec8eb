/*
 * Lets a subclass fragment get one image from the gallery or the camera, optionally passed through
 * the system crop activity, and hands the resulting file to onSelectPhotoSuccess along with the
 * request id given to doSelectPhoto. doSelectPhoto creates a camera target file and shows
 * PhotoDialog. onActivityResult then routes the gallery, camera and crop results, and a crop
 * starts another activity whose result comes back into onActivityResult. The temp file paths and
 * the request id are kept in the instance state, so a fragment recreated while the external
 * activity runs still finds them. Crop settings take effect only if set before the result arrives.
 */
package com.example.aa.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.example.aa.framework.util.FileSystemUtil;
import com.example.aa.util.LogUtil;
import com.example.aa.widget.PhotoDialog;

import java.io.File;

/**
 * 拍照基类Fragment，可以直接调用doSelectPhoto方法进行拍照或者选择相册图片，有可能是需要裁剪的，可使用doSetNeedCrop和doSetCropImageMaxWH进行设置<br/>
 * 拍照或选择图片最终会回调onSelectPhotoSuccess这个方法，在子类里面实现此方法即可得到最终被裁剪的图片文件<br/>
 * 
 */
public abstract class BasePhotoFragment extends BaseCMFragment {
	/**
	 * Request code of the crop activity; it must differ from PhotoDialog's gallery and camera
	 * codes, or onActivityResult would route a crop result into the wrong branch.
	 */
	private static final int PHOTO_REQUEST_CUT = 333;

	// 存储拍摄的图片文件
	private File mTempCameraFile = null;
	/**
	 * Output of the crop activity; it is created fresh in crop() and stays null until a crop has
	 * started.
	 */
	private File mTempCropFile = null;
	private boolean mNeedCrop = false;
	/**
	 * Passed as outputX and outputY to the crop intent, so by default the crop is 500 by 500.
	 */
	private int mCropMaxWidth = 500;
	private int mCropMaxHeight = 500;
	/**
	 * Passed back to onSelectPhotoSuccess, so a subclass with several photo targets can tell which
	 * one a result belongs to.
	 */
	private int mRequestId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera or crop app may outlive this fragment; the files it writes are found again here.
		if (savedInstanceState != null) {
			mTempCameraFile = (File) savedInstanceState.getSerializable("photo_camera_file");
			mTempCropFile = (File) savedInstanceState.getSerializable("photo_crop_file");
			mRequestId = savedInstanceState.getInt("photo_request_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo_camera_file", mTempCameraFile);
		outState.putSerializable("photo_crop_file", mTempCropFile);
		outState.putInt("photo_request_id", mRequestId);
	}

	public void doSetNeedCrop(boolean needCrop) {
		this.mNeedCrop = needCrop;
	}

	public void doSetCropImageMaxWH(int width, int height) {
		this.mCropMaxWidth = width;
		this.mCropMaxHeight = height;
	}
	
	public void doSelectPhoto(){
		doSelectPhoto(0);
	}

	/**
	 * Each call makes a new random .jpg path under "photo" and passes it to PhotoDialog; the
	 * camera branch of onActivityResult later treats this path as the captured image.
	 */
	public void doSelectPhoto(int requestId){
		this.mRequestId = requestId;
		// 定义选择本地图片对话框
		mTempCameraFile = FileSystemUtil.createFilePath(getContext(), "photo", FileSystemUtil.genRandomFileName(".jpg"));
		PhotoDialog dlg = new PhotoDialog(getActivity(), this, mTempCameraFile);
		dlg.show();
	}
	
	/**
	 * A null or empty message falls back to a generic toast.
	 */
	public void onSelectPhotoFailure(String msg) {
		if(TextUtils.isEmpty(msg)){
			doToast("暂时无法获取");
		}else{
			doToast(msg);
		}
		
	}

	public abstract void onSelectPhotoSuccess(int requestId, File imageFile);

	/**
	 * PhotoDialog's gallery and camera codes are expected; PHOTO_REQUEST_CUT comes from crop. A
	 * cancelled result skips all branches and no failure callback fires.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			LogUtil.d("RESULT_OK");
			if (requestCode == PhotoDialog.PHOTO_REQUEST_GALLERY) {// 发送本地图片
				if (data != null) {
					Uri uri = data.getData();

					if (mNeedCrop) {
						crop(uri);
					} else {
						File file = contentPathToFile(uri);
						if (file != null && file.exists()) {
							onSelectPhotoSuccess(mRequestId, file);
						} else {
							onSelectPhotoFailure("无法获取相册图像");
						}
					}
				} else {
					onSelectPhotoFailure("无法获取相册图像");
				}
			} else if (requestCode == PhotoDialog.PHOTO_REQUEST_CAMERA) {// 发送拍照图片
				if (FileSystemUtil.isExistSDCard()) {
					if (mNeedCrop) {
						// The captured file becomes the crop input and is deleted once the crop
						// result has been handled.
						crop(Uri.fromFile(mTempCameraFile));
					} else {
						onSelectPhotoSuccess(mRequestId, mTempCameraFile);
					}
				} else {
					onSelectPhotoFailure("未找到存储卡，无法存储照片！");
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				if(mTempCropFile != null && mTempCropFile.exists()){
					onSelectPhotoSuccess(mRequestId, mTempCropFile);
				}else{
					onSelectPhotoFailure("裁减图像失败");
				}
				
				// Runs after either crop outcome, including a gallery crop, where mTempCameraFile
				// is the unused path made by doSelectPhoto.
				try {
					mTempCameraFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	private void crop(Uri uri) {
		mTempCropFile = FileSystemUtil.createFilePath(getContext(), "photo", FileSystemUtil.genRandomFileName(".jpg"));

		// Asks for a square 1:1 crop of outputX by outputY, written as JPEG straight into
		// mTempCropFile rather than returned in the result Intent, which is why the crop branch
		// only checks that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // X方向上的比例
		intent.putExtra("aspectY", 1); // Y方向上的比例
		intent.putExtra("outputX", mCropMaxWidth);
		intent.putExtra("outputY", mCropMaxHeight);
		intent.putExtra("scale", true); // 是否保留比例
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempCropFile));// 直接输出到文件

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	 /**
     * 把content://uri转化成file文件
     * 
     * @param uri
     * @return
     */
    private File contentPathToFile(Uri uri) {
        // Stays null if the query throws, and the caller treats null as a failed pick.
        File file = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = getActivity().managedQuery(uri, proj, null,
                    null, null);
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // No rows or a row without a path throws, and the pick is reported as a failure.
            actualimagecursor.moveToFirst();
            String img_path = actualimagecursor.getString(actual_image_column_index);
            file = new File(img_path);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return file;

    }

}
