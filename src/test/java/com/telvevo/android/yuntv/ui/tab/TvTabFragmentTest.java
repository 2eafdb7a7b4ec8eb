/*
 * Tests the tag tab of MainActivity against a tag and two TVs seeded through TvDb. The list shows
 * 全部电视 first with no delete icon, and user tags after it with one. The toolbar's 添加 item opens a
 * dialog that refuses empty names or names with a leading or trailing space, showing a toast and
 * staying open, and it saves a valid name. Deleting a tag is checked for both dialog buttons: 取消
 * keeps it, while 确定 removes the tag and its TV links and resets the stored tagindex preference to
 * "0". Tapping a row starts TagDetailActivity with the tag name.
 */
package com.telvevo.android.yuntv.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.tagmanage.TagDetailActivity;
import com.telvevo.android.yuntv.util.TvDb;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TvTabFragmentTest {

  @Test
  public void tagsTabListsAddsDeletesAndOpensTags() {
    TestStub.get();
    TvDb.tags("会议室");
    TvDb.tv("d1", "TV-A", "前台", 1L, "会议室");
    // d2 gets only the 全部电视 link that TvDb.tv always adds.
    TvDb.tv("d2", "TV-B", "大屏", 2L);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
    idle();
    assertEquals("标签", ((TextView) activity.findViewById(R.id.navigation_bar_title)).getText().toString());
    ListView list = (ListView) activity.findViewById(R.id.tag_listview);
    // 全部电视 comes first because TvDb.tags seeds it through getTagList before adding 会议室.
    assertEquals(Arrays.asList("全部电视", "会议室"), names(list));
    assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete_tag_imv).getVisibility());
    assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.delete_tag_imv).getVisibility());

    // 添加: names with a leading/trailing space or empty are refused, a good one is saved and listed
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.navigation_bar);
    assertEquals("添加", toolbar.getMenu().findItem(1).getTitle().toString());
    // The 添加 item has id 1 and is fired through the menu as a tap would.
    toolbar.getMenu().performIdentifierAction(1, 0);
    Dialog add = ShadowDialog.getLatestDialog();
    EditText name = (EditText) add.findViewById(R.id.tagname_edt);
    for (String bad : new String[] {" 大厅", "大厅 ", ""}) {
      // The toast is reset on each pass, so each assertion reads the toast for this attempt only.
      ShadowToast.reset();
      name.setText(bad);
      add.findViewById(R.id.ok_btn).performClick();
      assertEquals("请正确输入标签名称", ShadowToast.getTextOfLatestToast());
      // A refused name leaves the dialog open for another try.
      assertTrue(add.isShowing());
    }
    name.setText("大厅");
    add.findViewById(R.id.ok_btn).performClick();
    // Idling lets the save and the list refresh finish before the names are read.
    idle();
    assertFalse(add.isShowing());
    assertEquals(Arrays.asList("全部电视", "会议室", "大厅"), names(list));

    // delete 会议室: 取消 keeps it, 确定 removes it, its links and the chosen cast tag
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("tagindex", "1").commit();
    row(list, 1).findViewById(R.id.delete_tag_imv).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(3, list.getAdapter().getCount());
    row(list, 1).findViewById(R.id.delete_tag_imv).performClick();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Arrays.asList("全部电视", "大厅"), names(list));
    // d1's link to 会议室 is gone, and both TVs keep their 全部电视 link.
    assertEquals(Arrays.asList("d1>全部电视", "d2>全部电视"), TvDb.links());
    assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("tagindex", ""));

    // tapping a row opens its tag
    list.performItemClick(row(list, 1), 1, 1);
    // The fragment starts the screen through the application, so the started intent is read from
    // the application's shadow.
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(TagDetailActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("大厅", next.getStringExtra("tagname"));
  }

  private static View row(ListView list, int i) {
    return list.getAdapter().getView(i, null, list);
  }

  /**
   * Collects each row's tag_name_tev text in adapter order, for example ["全部电视", "会议室"] right
   * after setup.
   */
  private static java.util.List<String> names(ListView list) {
    java.util.List<String> names = new java.util.ArrayList<String>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      names.add(((TextView) row(list, i).findViewById(R.id.tag_name_tev)).getText().toString());
    }
    return names;
  }

  /**
   * Runs every task queued on the main looper, such as list refreshes posted by clicks.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
