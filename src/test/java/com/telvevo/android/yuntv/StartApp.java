/*
 * Launches whichever Activity the manifest names as launcher and lets it settle with real time
 * passing. It then prints each tab's label with the title bar text, the message of any showing
 * dialog, and the path of a PNG drawn from the window. It asserts nothing; the printed output is
 * its result. The HTTP proxy points at the port in the stub.port property, or 8080 when that is
 * unset. Drawing needs native graphics, and a drawing failure is printed instead of failing the
 * run.
 */
package com.telvevo.android.yuntv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, with Robolectric as its host (the README's start command): the real App and the launcher
 * Activity from the manifest, HTTP through the stub server at 127.0.0.1:${stub.port} as the JVM's proxy.
 * Prints what the main screen shows and writes it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    // The proxy properties are set before the app starts, so its first requests already go through
    // them.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", System.getProperty("stub.port", "8080"));
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The class comes from the launch intent, not a fixed name, so the run follows the manifest.
    Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(main, launch).setup().get();
    // Three seconds of looper runs between real sleeps let background work post its results back.
    idle(3000); // the start-up update check
    System.out.println("application: " + app.getClass().getName() + ", screen: " + main.getName());

    TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
    // The shadow's private tabSpecs list is read by reflection to reach every spec in order.
    List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabs), "tabSpecs");
    for (int i = 0; i < specs.size(); i++) {
      tabs.setCurrentTab(i);
      idle(500);
      View indicator = shadowOf(specs.get(i)).getIndicatorAsView();
      System.out.println("tab " + i + ": " + ((TextView) indicator.findViewById(R.id.text)).getText()
          + "  title: " + ((TextView) activity.findViewById(R.id.navigation_bar_title)).getText());
    }
    // Returns to the first tab before dialogs are collected and the screen is drawn.
    tabs.setCurrentTab(0);
    idle(500);
    // Only dialogs still showing and having a standard message view are printed.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      TextView message = (TextView) dialog.findViewById(android.R.id.message);
      if (dialog.isShowing() && message != null) System.out.println("dialog: " + message.getText());
    }

    try {
      View screen = activity.getWindow().getDecorView();
      // The bitmap takes the decor view's laid-out size, and a zero size makes createBitmap throw,
      // which the catch reports.
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      // The picture goes to the JVM's temp directory as start-screen.png.
      File png = new File(System.getProperty("java.io.tmpdir"), "start-screen.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screen: " + png);
    } catch (RuntimeException | UnsatisfiedLinkError e) {
      System.out.println("no screen picture: " + e);
    }
  }

  private static void idle(long millis) throws InterruptedException {
    // Runs the looper once per 100 ms of real time and once more at the end, so 3000 gives 30
    // passes plus one.
    for (long t = 0; t < millis; t += 100) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
