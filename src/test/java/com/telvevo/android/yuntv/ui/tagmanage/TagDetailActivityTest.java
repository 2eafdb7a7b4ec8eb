/*
 * Tests TagDetailActivity for one tag and for 全部电视. For 会议室 it checks the header and that only
 * that tag's TVs are listed, as "name nick" rows in storage order. The add-existing button starts
 * AllTvListActivity with the tag. Tapping a row starts TvDetailActivity with the TV's id, nick,
 * name and time. After d2 is linked to 会议室, a pause and resume must re-read the list. The 全部电视
 * screen hides the add-existing button and lists every TV.
 */
package com.telvevo.android.yuntv.ui.tagmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.ui.other.AllTvListActivity;
import com.telvevo.android.yuntv.ui.other.TvDetailActivity;
import com.telvevo.android.yuntv.util.TvDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TagDetailActivityTest {

  @Test
  public void showsTheTagsTvsAndOpensThem() {
    TvDb.tags("会议室", "大厅");
    TvDb.tv("d1", "TV-A", "前台", 1500000000000L, "会议室");
    TvDb.tv("d2", "TV-B", "大屏", 2L, "大厅");
    TvDb.tv("d3", "TV-C", "侧屏", 3L, "会议室");
    // The "tagname" extra chooses which tag's TVs the screen lists.
    ActivityController<TagDetailActivity> c = Robolectric.buildActivity(TagDetailActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class).putExtra("tagname", "会议室")).setup();
    TagDetailActivity activity = c.get();
    assertEquals("会议室", ((TextView) activity.findViewById(R.id.tag_name_tev)).getText().toString());
    // d2 is linked only to 大厅 and 全部电视, so only d1 and d3 appear, in the order they were stored.
    assertEquals("TV-A 前台|TV-C 侧屏|", rows(activity));
    View addHas = activity.findViewById(R.id.addhastv_btn);
    assertEquals(View.VISIBLE, addHas.getVisibility());
    addHas.performClick();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(AllTvListActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("会议室", next.getStringExtra("tagname"));

    ((LinearLayout) activity.findViewById(R.id.container_view)).getChildAt(0).performClick();
    next = shadowOf(activity).getNextStartedActivity();
    assertEquals(TvDetailActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("d1", next.getStringExtra("deviceid"));
    assertEquals("前台", next.getStringExtra("nick"));
    assertEquals("TV-A", next.getStringExtra("name"));
    // The time travels as the decimal string of the stored long.
    assertEquals("1500000000000", next.getStringExtra("time"));

    // back from the all-TV list with a TV added: the list is read again
    TvDb.tv("d2", "TV-B", "大屏", 2L, "会议室");
    // Pause then resume is enough to rebuild the rows, and d2 appears last after the two earlier
    // links.
    c.pause().resume();
    assertEquals("TV-A 前台|TV-C 侧屏|TV-B 大屏|", rows(activity));

    // An intent with no component is fine here, because buildActivity targets the class it is
    // given.
    TagDetailActivity all = Robolectric.buildActivity(TagDetailActivity.class,
        new Intent().putExtra("tagname", "全部电视")).setup().get();
    assertEquals(View.GONE, all.findViewById(R.id.addhastv_btn).getVisibility());
    // For 全部电视 every TV is listed, in the order d1, d2, d3.
    assertEquals("TV-A 前台|TV-B 大屏|TV-C 侧屏|", rows(all));
  }

  /**
   * Joins each child row as "name nick|", so two rows read "TV-A 前台|TV-C 侧屏|".
   */
  private static String rows(TagDetailActivity activity) {
    LinearLayout container = (LinearLayout) activity.findViewById(R.id.container_view);
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < container.getChildCount(); i++) {
      View row = container.getChildAt(i);
      rows.append(((TextView) row.findViewById(R.id.name_tev)).getText()).append(' ')
          .append(((TextView) row.findViewById(R.id.nick_tev)).getText()).append('|');
    }
    return rows.toString();
  }
}
