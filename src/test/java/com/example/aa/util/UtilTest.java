/*
 * Runs ScreenShotUtil on an activity and on a WebView page, both whole and as a region, then
 * counts the saved jpg files. It also checks ApkSignUtil's result for a set signature and times
 * CustomCountdown on the main looper. Two edge cases close it: a 0-of-0 percentage and the
 * thumbnail of a file that is not a video.
 */
package com.example.aa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.aa.framework.util.BitmapUtils;
import com.example.aa.widget.CustomCountdown;

import com.telvevo.android.yuntv.ui.other.CommonWebActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

  @Test
  public void shotsAndSignWorkWithTheFrameworkParts() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Storage write permission lets the shot helpers save their files.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Activity act = Robolectric.buildActivity(CommonWebActivity.class).setup().get();
    // The parent of this telvevo path is the folder whose jpg files are counted at the end.
    File dir = com.example.aa.framework.util.FileSystemUtil.createFilePath(act, "telvevo", "x").getParentFile();

    ScreenShotUtil.doShoot(act);
    assertEquals("截屏成功，已经保存到相册", ShadowToast.getTextOfLatestToast());
    WebView web = new WebView(act) {
      @Override
      public Picture capturePicture() { // the whole page, as a WebView draws it
        Picture page = new Picture();
        page.beginRecording(200, 600).drawColor(Color.RED);
        page.endRecording();
        return page;
      }
    };
    ScreenShotUtil.doShoot(act, web);
    assertEquals("截屏成功，已经保存到相册", ShadowToast.getTextOfLatestToast());
    // The four numbers pick a region of the page, and that shot is expected to be saved like the
    // others.
    ScreenShotUtil.doShoot(act, web, 10, 500, 100, 100);
    assertEquals("截屏成功，已经保存到相册", ShadowToast.getTextOfLatestToast());
    // One activity shot and two WebView shots give three jpg files.
    assertEquals(3, dir.list((d, name) -> name.endsWith(".jpg")).length);

    PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    // A fixed signature makes the result predictable, and the expected string is what ApkSignUtil
    // returns for it.
    info.signatures = new Signature[] {new Signature("abcd")};
    assertEquals("7838496fd0586421bbb500bb6f472f13", ApkSignUtil.getSign(app));
  }

  @Test
  public void countdownEnablesTheButtonAgainAtZero() {
    TextView button = new TextView(RuntimeEnvironment.getApplication());
    // The countdown is built with a null argument and only needs the button it drives.
    new CustomCountdown(null).startCountdown(button);
    assertFalse(button.isEnabled());
    // 61 seconds of main-looper time let the countdown reach zero, where the text is reset and the
    // button enabled again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertEquals("获取", button.getText().toString());
    assertTrue(button.isEnabled());
  }

  @Test
  public void percentageOfNothingAndThumbnailOfAnUnreadableVideo() throws Exception {
    // 0 out of 0 is formatted as 0% rather than failing on the division.
    assertEquals("0%", NumberUtil.formatPercentage(0, 0));
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
    java.nio.file.Files.write(video.toPath(), new byte[] {1, 2, 3});
    // Three arbitrary bytes are not a readable video, so no thumbnail is returned.
    assertNull(BitmapUtils.getVideoThumbnail(video.getPath(), 96, 96, MediaStore.Images.Thumbnails.MINI_KIND));
  }
}
