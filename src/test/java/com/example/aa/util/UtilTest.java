package com.example.aa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import com.telvevo.android.yuntv.ui.other.CommonWebActivity;

import java.io.File;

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
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Activity act = Robolectric.buildActivity(CommonWebActivity.class).setup().get();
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
    ScreenShotUtil.doShoot(act, web, 10, 500, 100, 100);
    assertEquals("截屏成功，已经保存到相册", ShadowToast.getTextOfLatestToast());
    assertEquals(3, dir.list((d, name) -> name.endsWith(".jpg")).length);

    PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    info.signatures = new Signature[] {new Signature("abcd")};
    assertEquals("7838496fd0586421bbb500bb6f472f13", ApkSignUtil.getSign(app));
  }
}
