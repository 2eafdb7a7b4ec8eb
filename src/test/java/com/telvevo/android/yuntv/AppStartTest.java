/*
 * Starts the app through its manifest launch intent and checks the real App class, the four tab
 * labels on MainActivity and the first-use tip. The first activity shows the tip, and its negative
 * button is pressed. After that activity is destroyed and the dialog record reset, a second start
 * must show no tip. The choice has to outlast the activity instance.
 */
package com.telvevo.android.yuntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.aa.App;
import com.telvevo.android.yuntv.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void startsThroughManifestWithFourTabsAndFirstUseTipOnce() {
    // Starting the shared stub sets the JVM proxy, so requests made during start reach it.
    TestStub.get();
    assertTrue(RuntimeEnvironment.getApplication() instanceof App);
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launch).setup();
    TabHost tabs = (TabHost) first.get().findViewById(android.R.id.tabhost);
    // Each tab is looked up with its label as the tag, and its indicator's text view must show the
    // same label.
    for (String label : new String[] {"投放", "历史", "标签", "关于"}) {
      TextView text = (TextView) shadowOf(shadowOf(tabs).getSpecByTag(label)).getIndicatorAsView().findViewById(R.id.text);
      assertEquals(label, text.getText().toString());
    }
    AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(message(tip).startsWith("首次使用请先添加电视设备。"));
    // Idling after the click lets its handler run before the activity is torn down.
    tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    first.pause().stop().destroy();

    // Clearing the record means getLatestDialog below only sees dialogs from the second start.
    ShadowDialog.reset();
    Activity second = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    Dialog latest = ShadowDialog.getLatestDialog();
    // Passes when no dialog was shown, or when the latest one is not the first-use tip.
    assertFalse(latest != null && message(latest).startsWith("首次使用"));
    assertFalse(second.isFinishing());
  }

  private static String message(Dialog dialog) {
    TextView message = (TextView) dialog.findViewById(android.R.id.message);
    // A dialog without a message view counts as an empty message, so this works on any dialog.
    return message == null ? "" : message.getText().toString();
  }
}
