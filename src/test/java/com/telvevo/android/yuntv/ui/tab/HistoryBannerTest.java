/*
 * Serves a three-item home list from a temp file through the stub and checks the banner on the
 * second tab. Only the two items with an image become pages, with one indicator dot each. The
 * pages turn every five seconds and wrap around, and turning resumes after the tab is left and
 * shown again. A tap on each page opens that item's address in the shared web screen. The home
 * file is cleared in finally so it does not outlast this test.
 */
package com.telvevo.android.yuntv.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.example.yuntv.widget.banner.ConvenientBanner;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.cast.CastFlow;
import com.telvevo.android.yuntv.ui.other.CommonWebActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PlusServiceStub;

@RunWith(RobolectricTestRunner.class)
public class HistoryBannerTest {

  @Test
  public void featuredItemsWithAnImageTurnEveryFiveSecondsAndOpenTheirPage() throws Exception {
    PlusServiceStub stub = TestStub.get();
    Path home = Files.createTempFile("home", ".json");
    // The middle item has an empty images list, so it must be left out of the banner.
    Files.write(home, ("{\"count\":3,\"results\":["
        + "{\"uri\":\"http://www.example/a\",\"images\":{\"count\":1,\"results\":[{\"uri\":\"http://img.example/a.png\"}]}},"
        + "{\"uri\":\"http://www.example/none\",\"images\":{\"count\":0,\"results\":[]}},"
        + "{\"uri\":\"http://www.example/c\",\"images\":{\"count\":1,\"results\":[{\"uri\":\"http://img.example/c.png\"}]}}"
        + "]}").getBytes(StandardCharsets.UTF_8));
    stub.setHomeFile(home);
    try {
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
      TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
      tabs.setCurrentTab(1);
      CastFlow.idle();
      ConvenientBanner<?> banner = (ConvenientBanner<?>) main.findViewById(R.id.convenientBanner);
      // The home list comes over HTTP off the main thread, so the test polls until the banner is
      // shown.
      CastFlow.await(() -> banner.getVisibility() == View.VISIBLE);
      ViewPager pager = (ViewPager) banner.getChildAt(0);
      assertEquals(2, pager.getAdapter().getCount());
      assertEquals(2, ((ViewGroup) banner.getChildAt(1)).getChildCount()); // the indicator dots

      // turning: the first turn, then the next one 5 s later, from the last page back to the first
      for (int i = 0; i < 600 && pager.getCurrentItem() == 0; i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      }
      assertEquals(1, pager.getCurrentItem());
      // 4950 ms after the first turn the pager is still on page 1. 100 ms more passes the 5 s
      // mark, and it wraps from the last page back to page 0.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4950));
      assertEquals(1, pager.getCurrentItem());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      assertEquals(0, pager.getCurrentItem());
      tabs.setCurrentTab(0); // the tab left and come back to: it turns again
      tabs.setCurrentTab(1);
      CastFlow.idle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5050));
      assertEquals(1, pager.getCurrentItem());

      Set<String> opened = new HashSet<>();
      // The set check requires that the pages opened both image items' addresses and no other.
      for (int i = 0; i < pager.getChildCount(); i++) {
        pager.getChildAt(i).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        opened.add(web.getStringExtra("url"));
      }
      assertEquals(Set.of("http://www.example/a", "http://www.example/c"), opened);
    } finally {
      stub.setHomeFile(null);
    }
  }
}
