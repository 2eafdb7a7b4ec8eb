/*
 * Opens the main screen on its fourth tab and checks the about page: the title, the version line,
 * three rows that each start the shared web screen with their own page address, and the mail row,
 * which starts an ACTION_SENDTO intent with a mailto address.
 */
package com.telvevo.android.yuntv.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.cast.CastFlow;
import com.telvevo.android.yuntv.ui.other.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTabFragmentTest {

  @Test
  public void aboutTabShowsVersionOpensItsPagesAndMail() {
    // Getting the stub points the JVM's HTTP proxy at it before the activity is built, so requests
    // made at start are answered by the stub.
    TestStub.get(); // the update check on start finds version 1, the app's own
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
    CastFlow.idle();
    assertEquals("关于", ((TextView) main.findViewById(R.id.navigation_bar_title)).getText().toString());
    assertEquals("云投手机端 Ver1.0", ((TextView) main.findViewById(R.id.info_tev)).getText().toString());

    int[] rows = {R.id.about_view, R.id.help_view, R.id.qa_view};
    String[] pages = {"about", "help", "qa"};
    // Rows and page names are paired by index. Each page name is the path segment between the base
    // address and the trailing slash.
    for (int i = 0; i < rows.length; i++) {
      main.findViewById(rows[i]).performClick();
      Intent web = shadowOf(main).getNextStartedActivity();
      assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
      assertEquals("http://www.app-site.example/tv/" + pages[i] + "/", web.getStringExtra("url"));
    }

    main.findViewById(R.id.email_view).performClick();
    Intent mail = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:support@app-site.example", mail.getDataString());
  }
}
