/*
 * Robolectric test of the TV detail screen. It opens on the extras that the tag detail and cast
 * tab send, and shows the TV's names, added time and tags. Tapping a tag unlinks the TV from it.
 * The delete button asks for confirmation, then removes the TV from every tag and from the
 * database, and closes the screen.
 */
package com.telvevo.android.yuntv.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.example.aa.util.RelativeDateFormat;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.util.TvDb;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TvDetailActivityTest {

  @Test
  public void showsTheTvRemovesItFromTagsAndDeletesIt() {
    // Three hours back makes the relative time readable. The expected text is built with the same
    // formatter, so its exact wording does not matter.
    long time = System.currentTimeMillis() - 3 * 3600 * 1000L;
    TvDb.tags("会议室", "大厅");
    TvDb.tv("d1", "TV-A", "前台", time, "会议室", "大厅");
    TvDb.tv("d2", "TV-B", "大屏", 2L, "大厅");
    // the extras as the tag detail and cast tab send them
    TvDetailActivity activity = Robolectric.buildActivity(TvDetailActivity.class, new Intent()
        .putExtra("name", "TV-A").putExtra("nick", "前台").putExtra("deviceid", "d1").putExtra("status", "1")
        .putExtra("time", "" + time).putExtra("tagname", "会议室")).setup().get();
    assertEquals("前台", text(activity, R.id.nick_tev));
    assertEquals("TV-A", text(activity, R.id.name_tev));
    assertEquals("添加时间：" + RelativeDateFormat.format(new Date(time)), text(activity, R.id.time_tev));
    GridView tags = (GridView) activity.findViewById(R.id.tag_gridview);
    // d1 belongs to 会议室 and 大厅. The 全部电视 link is not listed among its tags.
    assertEquals(2, tags.getAdapter().getCount());
    assertEquals("大厅", ((TextView) tags.getAdapter().getView(1, null, tags).findViewById(R.id.tag_name_tev)).getText());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_tev).getVisibility());

    // Tapping 会议室 unlinks d1 from it alone, leaving d1's other links and all of d2's.
    tags.performItemClick(null, 0, 0);
    assertEquals(1, tags.getAdapter().getCount());
    assertEquals(Arrays.asList("d1>全部电视", "d1>大厅", "d2>全部电视", "d2>大厅"), TvDb.links());

    Button delete = TvDb.button(activity.getWindow().getDecorView(), "删除电视");
    delete.performClick();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // The dialog's buttons are swapped: the positive button reads 取消 and cancels, and the negative
    // one reads 确定 and deletes.
    Button cancel = confirm.getButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals("取消", cancel.getText().toString());
    cancel.performClick();
    // Idling lets the dismissal finish, so the isFinishing check really shows that cancel left the
    // screen open.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(activity.isFinishing());
    delete.performClick();
    confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
    // Deleting d1 drops all of its links and its stored row, and d2 is untouched.
    assertEquals(Arrays.asList("d2>全部电视", "d2>大厅"), TvDb.links());
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    assertFalse(db.hasTvInfo("d1"));
    db.close();
  }

  private static String text(TvDetailActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
