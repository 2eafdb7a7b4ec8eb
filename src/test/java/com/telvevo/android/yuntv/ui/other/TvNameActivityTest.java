/*
 * Checks the naming screen when it is opened with the deviceid extra, as a scan opens it. A tap on
 * save before any name is typed gives a toast and leaves the screen open. After a name is typed, a
 * second tap stores that nick on the given TV's row only and finishes the screen.
 */
package com.telvevo.android.yuntv.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.util.TvDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TvNameActivityTest {

  @Test
  public void savesTheNickOfTheScannedTv() {
    // Both TVs start with the same nick, so the closing check on d1 shows that the save changed
    // only the row for the deviceid passed in.
    TvDb.tv("d1", "TV-A", "电视", 1L);
    TvDb.tv("d2", "TV-B", "电视", 2L);
    // as a scan opens it
    TvNameActivity activity = Robolectric.buildActivity(TvNameActivity.class,
        new Intent().putExtra("deviceid", "d2")).setup().get();
    EditText name = (EditText) activity.findViewById(R.id.name_edt);
    TvDb.button(activity.getWindow().getDecorView(), "保存").performClick();
    assertEquals("请给电视机命名", ShadowToast.getTextOfLatestToast());
    // The refused first tap must leave the activity open, because the second tap below reuses the
    // same activity and the same name field.
    assertFalse(activity.isFinishing());
    name.setText("会议室电视");
    TvDb.button(activity.getWindow().getDecorView(), "保存").performClick();
    assertEquals("成功保存", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    assertEquals("会议室电视", db.queryTvInfo("d2").getNick());
    assertEquals("电视", db.queryTvInfo("d1").getNick());
    db.close();
  }
}
