/*
 * Scans a QR code from the camera preview. The camera opens only once the preview surface exists,
 * either right away in onResume or later from surfaceCreated, and it closes in onPause. Each
 * opening asks for a single preview frame, which is decoded on a new thread; the UI thread then
 * either finishes with the text or, while the camera is still open, asks for the next frame.
 */
package com.telvevo.android.yuntv.widget.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvevo.android.yuntv.R;
import com.example.aa.base.BaseCMActivity;
import com.example.aa.util.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * 二维码扫描：相机预览帧交给 zxing 识别，第一个识别出的文字放在 "result" 里以 RESULT_OK 返回。
 */
public class MipcaCaptureActivity extends BaseCMActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	protected Camera mCamera;
	private Camera.Size mPreviewSize;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; it tells onResume whether the camera
	 * can be opened now.
	 */
	private boolean mHasSurface = false;
	/**
	 * One reader serves every frame, and decode resets it after each use.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	public void onInit() {
		super.onInit();
		doSetTitle("扫一扫");
		mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened once the preview surface exists.
		if (mHasSurface) {
			openCamera();
		} else {
			// Otherwise surfaceCreated opens the camera once the surface is ready.
			mSurfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The camera is closed first, which stops the preview and its frame callback.
		closeCamera();
		// While the surface exists, the callback stays registered so that surfaceDestroyed can
		// still clear the flag.
		if (!mHasSurface) {
			mSurfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void openCamera() {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (Exception e) {
			LogUtil.d("open camera failed: " + e);
			doToast("无法打开摄像头");
			finish();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when the camera lists it as supported.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		// The size is read after the parameters are applied, and decode uses it as the frame's
		// width and height.
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.startPreview();
		// A one-shot callback delivers one frame; the next frame is only requested after that
		// frame has been decoded.
		mCamera.setOneShotPreviewCallback(this);
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * One frame at a time is decoded off the main thread; when it holds no code the next frame is
	 * asked for.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Camera.Size size = mPreviewSize;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A frame decoded after the screen has started finishing is dropped.
						if (isFinishing()) {
							return;
						}
						if (text != null) {
							LogUtil.d("scan result: " + text);
							Intent intent = new Intent();
							intent.putExtra("result", text);
							doFinishSelf(intent);
						} else if (mCamera != null) {
							mCamera.setOneShotPreviewCallback(MipcaCaptureActivity.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The preview frames are NV21: their first width * height bytes are the luminance plane.
	 */
	private String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}
}
