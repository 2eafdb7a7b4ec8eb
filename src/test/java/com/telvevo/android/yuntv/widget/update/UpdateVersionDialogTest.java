/*
 * Tests the update offer against versions and APK files served by TestStub. A newer, non-forced
 * version is offered when MainActivity starts and again from update_view on tab 3. A first
 * download fails because no file is served: a notification is shown and then removed, a toast
 * appears, and the offer returns. Once the APK is served, the download closes the dialog and
 * starts an install intent for a copy under the app's update folder. A forced update offers only
 * 退出, which finishes the open activities and kills the process.
 */
package com.telvevo.android.yuntv.widget.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.cast.CastFlow;
import com.telvevo.android.yuntv.ui.other.TvNameActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionDialogTest {
  private static final String APK = "http://media.plus.service.example/yuntv-2.apk";

  /**
   * Puts back version 1, not forced, and removes the served APK, so later tests do not start with
   * an update offer.
   */
  @After
  public void noUpdate() {
    TestStub.get().setUpdate(1, 0, "http://media.plus.service.example/app.apk");
    TestStub.get().files().remove("yuntv-2.apk");
  }

  @Test
  public void newerVersionIsOfferedAtStartAndFromAboutAndItsApkInstalled() throws Exception {
    // Version 2 with force flag 0, which the second test sets to 1.
    TestStub.get().setUpdate(2, 0, APK);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // With null, any update dialog that is showing counts.
    UpdateVersionDialog offer = offered(null);
    assertEquals("有新版本需要更新，是否去下载？", text(offer, R.id.update_version_dialog_content_edt));
    assertEquals("稍后下载", text(offer, R.id.update_version_dialog_cancel_btn));
    offer.findViewById(R.id.update_version_dialog_cancel_btn).performClick();
    assertFalse(offer.isShowing());

    ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
    CastFlow.idle();
    main.findViewById(R.id.update_view).performClick();
    // Passing the first dialog makes the wait hold out for a new one.
    UpdateVersionDialog again = offered(offer);
    NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

    // the APK is not there yet: the download fails and the offer is shown again
    CastFlow.idle();
    again.findViewById(R.id.update_version_dialog_ok_btn).performClick();
    shadowOf(Looper.getMainLooper()).runOneTask(); // the download starts; its end is not run yet
    assertNull(again.findViewById(R.id.update_version_dialog_ok_btn)); // downloading
    // Exactly one notification is posted while the download runs.
    assertEquals(1, shadowOf(notes).size());
    CastFlow.await(() -> "下载更新文件失败".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(again.isShowing());
    assertEquals("稍后下载", text(again, R.id.update_version_dialog_cancel_btn));
    // The failed download removes its notification.
    assertEquals(0, shadowOf(notes).size());

    byte[] apk = "apk bytes".getBytes("UTF-8");
    // The file name matches the last part of the APK URL.
    TestStub.get().files().put("yuntv-2.apk", apk);
    again.findViewById(R.id.update_version_dialog_ok_btn).performClick();
    CastFlow.await(() -> !again.isShowing());
    Intent install = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    File file = new File(install.getData().getPath());
    // The path is the failure message, and it must lie under the package's data and in a folder
    // named update.
    assertTrue(file.getPath(), file.getPath().contains(main.getPackageName()) && file.getParent().endsWith("update"));
    assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    assertEquals(0, shadowOf(notes).size());
  }

  @Test
  public void forcedUpdateOffersOnlyExitWhichEndsTheApp() {
    // Force flag 1 turns the offer into exit-only.
    TestStub.get().setUpdate(2, 1, APK);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A second activity is opened so the test can check that exit finishes it too, not only
    // MainActivity.
    Activity other = Robolectric.buildActivity(TvNameActivity.class).setup().get();
    UpdateVersionDialog offer = offered(null);
    // Not cancelable, so back cannot dismiss the forced offer.
    assertFalse(shadowOf(offer).isCancelable());
    assertEquals("退出", text(offer, R.id.update_version_dialog_cancel_btn));
    offer.findViewById(R.id.update_version_dialog_cancel_btn).performClick();
    assertTrue(main.isFinishing());
    assertTrue(other.isFinishing());
    // Robolectric records a kill of the app's own pid.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  /** Waits for an update dialog other than the given one. */
  private static UpdateVersionDialog offered(Dialog before) {
    // Requires an update dialog that is not the earlier one and is showing.
    CastFlow.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog
        && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    return (UpdateVersionDialog) ShadowDialog.getLatestDialog();
  }

  private static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }
}
