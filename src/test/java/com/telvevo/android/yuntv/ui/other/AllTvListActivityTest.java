/*
 * Robolectric tests of the screen that links existing TVs to a tag. Rows can be checked and
 * unchecked, and saving links the checked TVs to the tag named in the intent, then closes the
 * screen. With no TVs it shows a tip and saving links nothing. The links are read back through
 * TvDb.
 */
package com.telvevo.android.yuntv.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.util.TvDb;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllTvListActivityTest {

  private static AllTvListActivity open() {
    // The tag that saving links to comes from the "tagname" extra.
    return Robolectric.buildActivity(AllTvListActivity.class, new Intent().putExtra("tagname", "会议室")).setup().get();
  }

  @Test
  public void checkedTvsAreLinkedToTheTagOnSave() {
    TvDb.tags("会议室");
    TvDb.tv("d1", "TV-A", "前台", 1L);
    TvDb.tv("d2", "TV-B", "大屏", 2L);
    TvDb.tv("d3", "TV-C", "侧屏", 3L);
    AllTvListActivity activity = open();
    ListView list = (ListView) activity.findViewById(R.id.alltv_listview);
    // Rows come out as d3, d2, d1, the reverse of the order the TVs were added.
    assertEquals("侧屏 TV-C|大屏 TV-B|前台 TV-A|", rows(list));
    // Each tap toggles its row. Row 0 goes on and row 2 goes on, then row 0 goes off and row 1
    // goes on. That leaves TV-B and TV-A checked.
    list.performItemClick(null, 0, 0);
    list.performItemClick(null, 2, 2);
    list.performItemClick(null, 0, 0);
    list.performItemClick(null, 1, 1);
    assertEquals("侧屏 TV-C|大屏 TV-B *|前台 TV-A *|", rows(list));
    TvDb.button(activity.getWindow().getDecorView(), "保存").performClick();
    // Saving adds d1 and d2 to 会议室, and each TV keeps its 全部电视 link.
    assertEquals(Arrays.asList("d1>全部电视", "d2>全部电视", "d3>全部电视", "d1>会议室", "d2>会议室"), TvDb.links());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void saysSoWhenNoTvWasAdded() {
    AllTvListActivity activity = open();
    // With no TV stored, the tip text is shown in place of rows.
    assertEquals("你还未添加过任何设备", ((TextView) activity.findViewById(R.id.addtip_tev)).getText().toString());
    TvDb.button(activity.getWindow().getDecorView(), "保存").performClick();
    assertTrue(TvDb.links().isEmpty());
    assertTrue(activity.isFinishing());
  }

  private static String rows(ListView list) {
    // Each row reads "nick name", adds " *" when its checkbox is checked, and ends with "|".
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      rows.append(((TextView) row.findViewById(R.id.nick_tev)).getText()).append(' ')
          .append(((TextView) row.findViewById(R.id.name_tev)).getText())
          .append(((CheckBox) row.findViewById(R.id.state_imv)).isChecked() ? " *|" : "|");
    }
    return rows.toString();
  }
}
