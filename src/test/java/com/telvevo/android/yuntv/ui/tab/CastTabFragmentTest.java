/*
 * Tests the cast tab on the main screen. It checks which TVs are listed and cast to for the chosen
 * tag, the tag filter popup, that the choice is kept across starts, and the hidden cast types that
 * taps on the about image unlock. TVs and tags are seeded through TvDb, and the preferences the
 * screen writes (ondeviceid, tagindex) are read back. The main looper is stepped by hand so posted
 * work runs before each check.
 */
package com.telvevo.android.yuntv.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.other.AllTvListActivity;
import com.telvevo.android.yuntv.util.TvDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CastTabFragmentTest {

  @Test
  public void tagFilterChoosesTheTvsToCastTo() {
    // Routes the screen's start-up requests to the stub server.
    TestStub.get();
    TvDb.tv("d1", "TV-A", "前台", 1L);
    TvDb.tv("d2", "TV-B", "大屏", 2L);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
    // With no tag chosen, the tab shows 全部电视 and lists every TV. ondeviceid then holds their ids
    // joined by commas, here d1,d2.
    assertEquals("全部电视", text(activity, R.id.tag_name_tev));
    assertEquals("前台|大屏|", nicks(activity));
    assertEquals("d1,d2", sp.getString("ondeviceid", ""));
    assertEquals(View.GONE, activity.findViewById(R.id.addhastv_btn).getVisibility());
    // With no tag added yet, a tap on the filter gives a toast and opens no popup.
    activity.findViewById(R.id.tag_filter_view).performClick();
    assertEquals("请先添加标签", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

    // a second tag: the filter lists both, and a choice switches the TVs cast to
    TvDb.tags("会议室");
    TvDb.tv("d2", "TV-B", "大屏", 2L, "会议室");
    // Switching to another tab and back makes the cast tab show the tag and the link added after
    // it was first drawn.
    tabs.setCurrentTab(2);
    tabs.setCurrentTab(0);
    idle();
    activity.findViewById(R.id.tag_filter_view).performClick();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView items = (ListView) popup.getContentView();
    assertEquals(2, items.getAdapter().getCount());
    assertEquals("会议室", items.getAdapter().getItem(1));
    // Picking row 1 closes the popup, shows that tag, narrows both the list and ondeviceid to d2,
    // and stores tagindex 1.
    items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
    assertEquals(false, popup.isShowing());
    assertEquals("会议室", text(activity, R.id.tag_name_tev));
    assertEquals("大屏|", nicks(activity));
    assertEquals("d2", sp.getString("ondeviceid", ""));
    assertEquals("1", sp.getString("tagindex", ""));
    // This button was hidden under 全部电视 and is visible once 会议室 is chosen. It starts
    // AllTvListActivity with that tag's name.
    activity.findViewById(R.id.addhastv_btn).performClick();
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(AllTvListActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("会议室", next.getStringExtra("tagname"));

    // the choice is kept for the next start
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals("会议室", text(again, R.id.tag_name_tev));
    assertEquals(View.VISIBLE, again.findViewById(R.id.addhastv_btn).getVisibility());
  }

  @Test
  public void fiveTapsOnAboutImageShowTheHiddenCastTypes() {
    TestStub.get();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
    assertEquals(View.GONE, activity.findViewById(R.id.video_web_view).getVisibility());
    tabs.setCurrentTab(3);
    idle();
    // Four taps and a trip away and back leave video_web_view hidden. The fifth tap, made after
    // returning to the about tab, shows it, so the tap count survives the tab switch.
    for (int i = 0; i < 4; i++) {
      activity.findViewById(R.id.image_view).performClick();
    }
    tabs.setCurrentTab(0);
    idle();
    assertEquals(View.GONE, activity.findViewById(R.id.video_web_view).getVisibility());
    tabs.setCurrentTab(3);
    idle();
    activity.findViewById(R.id.image_view).performClick();
    tabs.setCurrentTab(0);
    idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.video_web_view).getVisibility());
  }

  private static String text(MainActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Joins each listed row's nick followed by '|': two rows read "前台|大屏|", and an empty list gives
   * an empty string.
   */
  private static String nicks(MainActivity activity) {
    LinearLayout container = (LinearLayout) activity.findViewById(R.id.container_view);
    StringBuilder nicks = new StringBuilder();
    for (int i = 0; i < container.getChildCount(); i++) {
      nicks.append(((TextView) container.getChildAt(i).findViewById(R.id.nick_tev)).getText()).append('|');
    }
    return nicks.toString();
  }

  /**
   * Runs every task now due on the main looper, so work the screen has posted is done before the
   * next assertion.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
