/*
 * Robolectric checks of the scan icons beside address fields on the video, web and banner screens.
 * A scanned result must land in the field whose icon was tapped. A camera request answered with
 * empty result arrays must be treated as a refusal. The scan result is delivered through the
 * scanned helper of the cast tab scan test.
 */
package com.telvevo.android.yuntv.ui.cast;

import static com.telvevo.android.yuntv.ui.tab.CastTabScanTest.scanned;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CastScanFieldTest {

  @Test
  public void scannedAddressFillsTheFieldWhoseScanIconWasTapped() {
    // Camera is granted so the icon's permission check passes and the scan can be answered by
    // scanned.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

    CastVideoActivity video = Robolectric.buildActivity(CastVideoActivity.class).setup().get();
    video.findViewById(R.id.cast_video_icon).performClick();
    scanned(video, "http://media.example/a.mp4");
    assertEquals("http://media.example/a.mp4", text(video.findViewById(R.id.cast_video_edt)));

    CastWebActivity web = Robolectric.buildActivity(CastWebActivity.class).setup().get();
    web.findViewById(R.id.cast_web_icon).performClick();
    scanned(web, "http://www.example/page");
    assertEquals("http://www.example/page", text(web.findViewById(R.id.cast_web_edt)));

    CastBannerActivity banner = Robolectric.buildActivity(CastBannerActivity.class).setup().get();
    LinearLayout rows = (LinearLayout) banner.findViewById(R.id.container);
    // The banner screen builds one row per image field inside the container. The second row's icon
    // is tapped, and the first row must stay empty.
    rows.getChildAt(1).findViewById(R.id.cast_scan_icon).performClick();
    scanned(banner, "http://media.example/b.jpg");
    assertEquals("", text(rows.getChildAt(0).findViewById(R.id.cast_image_edt)));
    assertEquals("http://media.example/b.jpg", text(rows.getChildAt(1).findViewById(R.id.cast_image_edt)));
  }

  @Test
  public void anInterruptedPermissionRequestCountsAsRefused() {
    // No permission is granted in this test, so each tap ends in a permission request.
    CastVideoActivity video = Robolectric.buildActivity(CastVideoActivity.class).setup().get();
    video.findViewById(R.id.cast_video_icon).performClick();
    refuseWithoutResults(video);
    assertEquals("调用摄像头权限已被系统禁止", ShadowToast.getTextOfLatestToast());

    CastWebActivity web = Robolectric.buildActivity(CastWebActivity.class).setup().get();
    web.findViewById(R.id.cast_web_icon).performClick();
    refuseWithoutResults(web);
    assertEquals("调用摄像头权限已被系统禁止", ShadowToast.getTextOfLatestToast());

    CastBannerOldActivity pictures = Robolectric.buildActivity(CastBannerOldActivity.class).setup().get();
    // The add tile asks for picture permissions. The toasts recorded so far are cleared so that
    // the check sees only the one that follows the refusal.
    CastBannerOldActivityTest.cell(pictures, R.id.dragGridView, 0).performClick(); // the add tile
    ShadowToast.reset();
    refuseWithoutResults(pictures);
    // The pictures screen words its refusal differently from the camera screens.
    assertEquals("相关权限已经被系统禁止", ShadowToast.getTextOfLatestToast());
  }

  private static void refuseWithoutResults(Activity activity) {
    // Replays the last request with an empty grantResults array, as when the request is
    // interrupted. Each screen must read that as refused and show its toast.
    ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
    activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[0]);
  }

  /**
   * Looks up a view by id, casts it to TextView and returns its text.
   */
  private static String text(Object view) {
    return ((TextView) view).getText().toString();
  }
}
