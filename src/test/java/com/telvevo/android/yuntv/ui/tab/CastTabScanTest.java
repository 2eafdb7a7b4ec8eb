/*
 * Follows adding a TV by scanning a code from the cast tab. Without camera permission the screen
 * says so and asks for it, and the grant opens the scanner. A good code stores the TV, links it to
 * the chosen tag and to 全部电视, and opens the naming screen. A code without a deviceid is refused.
 * scanned plays the scanner's part by answering the screen's pending start-for-result with the
 * code's text.
 */
package com.telvevo.android.yuntv.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.model.Tv;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.other.TvNameActivity;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.util.TvDb;
import com.telvevo.android.yuntv.widget.zxing.MipcaCaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CastTabScanTest {

  @Test
  public void scanAsksForCameraThenStoresTheTvUnderTheCurrentTag() {
    TestStub.get();
    Application app = RuntimeEnvironment.getApplication();
    TvDb.tags("会议室");
    // tagindex 1 selects 会议室, the one added tag, so the scanned TV should be linked to it.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tagindex", "1").commit();
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    // no camera permission: the screen says so and asks; the grant opens the scanner
    activity.findViewById(R.id.addtv_btn).performClick();
    assertEquals("调用摄像头权限已经被系统禁止", ShadowToast.getTextOfLatestToast());
    ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
    // The permission request shows up as a started ACTION_REQUEST_PERMISSIONS intent. Taking it
    // off and then finding no other start shows the scanner was not opened before the grant.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    assertNull(shadowOf(activity).getNextStartedActivity());
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    // The grant is delivered by calling the result callback directly, with the request's own code
    // and permissions.
    activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});

    long before = System.currentTimeMillis();
    // The name parameter is percent-encoded and is expected to be stored decoded. The nick is
    // expected to be 电视, the status 1, ver is taken from the code, and time must fall within this
    // test's run in milliseconds.
    scanned(activity, "http://tv.example/tv?name=%E5%A4%A7%E5%8E%85%E7%94%B5%E8%A7%86&deviceid=dev42&ver=3");
    DataHelper db = new DataHelper(app);
    Tv tv = db.queryTvInfo("dev42");
    db.close();
    assertEquals("大厅电视", tv.getName());
    assertEquals("电视", tv.getNick());
    assertEquals("1", tv.getStatus());
    assertEquals("3", tv.getVer());
    assertTrue(Long.parseLong(tv.getTime()) >= before && Long.parseLong(tv.getTime()) <= System.currentTimeMillis());
    // TvDb.links gives each TV-to-tag link as "device>tag". The new TV gets one link for the
    // chosen tag and one for 全部电视.
    assertEquals(Arrays.asList("dev42>会议室", "dev42>全部电视"), TvDb.links());
    Intent naming = shadowOf(activity).getNextStartedActivity();
    assertEquals(TvNameActivity.class.getName(), naming.getComponent().getClassName());
    assertEquals("dev42", naming.getStringExtra("deviceid"));

    // a code without a deviceid is refused; nothing is stored
    activity.findViewById(R.id.addtv_btn).performClick();
    scanned(activity, "http://tv.example/tv?name=TV&ver=3");
    assertEquals("无效的二维码。请扫描电视机屏幕右下角的二维码。", ShadowToast.getTextOfLatestToast());
    // Still two links, so the refused code stored nothing.
    assertEquals(2, TvDb.links().size());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  /** The scanner the screen started answers with the code's text. */
  public static void scanned(Activity activity, String text) {
    ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(MipcaCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
    // The same start also sits in the plain started list. Taking it off here means later
    // getNextStartedActivity calls see only newer starts.
    shadowOf(activity).getNextStartedActivity(); // the same start, in the plain list
    shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
