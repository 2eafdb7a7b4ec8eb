/*
 * Checks that MipcaCaptureActivity reads a QR code from a camera preview frame and returns its
 * text. The test fires surfaceCreated on the preview's fake holder so the activity opens the
 * camera and starts previewing. It then hands the preview callback one NV21 frame with the code
 * drawn in, and idles until the activity finishes. The result intent must carry the code's text
 * unchanged, percent-escapes included.
 */
package com.telvevo.android.yuntv.widget.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvevo.android.yuntv.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MipcaCaptureActivityTest {

  @Test
  public void previewFrameWithQrCodeReturnsItsTextAndCloses() throws Exception {
    MipcaCaptureActivity activity = Robolectric.buildActivity(MipcaCaptureActivity.class).setup().get();
    ShadowSurfaceView.FakeSurfaceHolder holder =
        shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
    // A copy of the callbacks is iterated, so a callback that adds or removes callbacks cannot
    // break the loop.
    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
      callback.surfaceCreated(holder);
    }
    // mCamera is read directly because the test shares the activity's package.
    Camera camera = activity.mCamera;
    assertTrue(shadowOf(camera).isPreviewing());

    String text = "http://tv.example/?name=%E4%BC%9A%E8%AE%AE%E5%AE%A4&deviceid=dev42&ver=3";
    shadowOf(camera).invokePreviewCallback(qrFrame(camera.getParameters().getPreviewSize(), text));
    // Polls up to 100 times, 50 ms apart (about 5 s), and idles the main looper each pass so a
    // posted result can finish the activity.
    for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result"));
  }

  /** An NV21 preview frame: the code drawn in the luminance plane, grey chroma. */
  private static byte[] qrFrame(Camera.Size size, String text) throws Exception {
    // The code takes three quarters of the shorter side. For a 640x480 preview that is 360 pixels.
    int side = Math.min(size.width, size.height) * 3 / 4;
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
    // NV21 is a full Y plane of width*height bytes followed by interleaved chroma of half that, so
    // 640x480 needs 460800 bytes.
    byte[] frame = new byte[size.width * size.height * 3 / 2];
    // 128 makes the chroma neutral grey, and the Y plane is then set to 255 for a white
    // background.
    Arrays.fill(frame, (byte) 128);
    Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
    // Centres the code. For 640x480 with side 360, left is 140 and top is 60.
    int left = (size.width - side) / 2;
    int top = (size.height - side) / 2;
    for (int y = 0; y < side; y++) {
      for (int x = 0; x < side; x++) {
        if (code.get(x, y)) {
          // Each dark module becomes luminance 0 at its row-major index in the Y plane.
          frame[(top + y) * size.width + left + x] = 0;
        }
      }
    }
    return frame;
  }
}
