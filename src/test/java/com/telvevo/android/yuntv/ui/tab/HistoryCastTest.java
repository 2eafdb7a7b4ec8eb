/*
 * Checks the cast history from storing through display to deletion. The test seeds 29
 * double-encoded text casts through DataHelper, then casts a text and a music link from the cast
 * tab. It checks that the history holds 30 entries, that the oldest is dropped, and that a
 * repeated text is not stored twice. It then opens the history tab and checks each row's text,
 * relative time and type icon, and that tapping a row reopens the matching cast screen with its
 * content. Last, it checks confirmed single delete, that pull-to-refresh keeps the result, and
 * confirmed clear-all. castText and confirm hold the steps the test repeats.
 */
package com.telvevo.android.yuntv.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.aa.util.EncoderUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Cast;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.cast.CastFlow;
import com.telvevo.android.yuntv.ui.cast.CastMusicActivity;
import com.telvevo.android.yuntv.ui.cast.CastTextActivity;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.util.TvDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryCastTest {

  @Test
  public void castsAreKeptListedReopenedAndDeleted() {
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    // 29 seeded rows plus the first real cast make exactly 30, so the following music cast is the
    // one that must push an entry out.
    for (int i = 0; i < 29; i++) {
      Cast old = new Cast();
      old.setType("文字");
      old.setTitle("text");
      // The text is encoded, prefixed with content=, and encoded again, which is the shape
      // castText unwraps when it reads the newest entry.
      old.setMessage(EncoderUtil.encode("content=" + EncoderUtil.encode("旧消息" + i)));
      // Times run "1000" to "1028", so 1000 is the oldest and 1001 becomes the last entry once it
      // is gone.
      old.setTime("" + (1000 + i));
      db.saveCastInfo(old);
    }
    // The seeding helper is closed before the activity is built and opens its own.
    db.close();
    MainActivity main = CastFlow.castTab(1);
    castText(main, "周会改到周五");
    // 29 seeded plus one new text gives 30.
    assertEquals(30, CastFlow.history().size());
    CastMusicActivity music = CastFlow.open(main, R.id.castmusic_view, CastMusicActivity.class);
    ((EditText) music.findViewById(R.id.cast_music_edt)).setText("http://radio.example.org/早间.mp3");
    TvDb.button(music.getWindow().getDecorView(), "投放").performClick();
    // Polls until the newest stored entry is the music cast, because the save has not necessarily
    // happened when performClick returns.
    CastFlow.await(() -> "music".equals(CastFlow.history().get(0).getTitle()));
    // The count stays at 30 after a 31st cast, so the list is capped rather than growing.
    assertEquals(30, CastFlow.history().size());
    assertEquals("1001", CastFlow.history().get(29).getTime()); // the oldest, 1000, dropped
    castText(main, "周会改到周五"); // a repeat: moved to the top, not added again
    // Exactly one stored message matches the repeated text, so the second cast of it did not add a
    // duplicate row.
    assertEquals(1, CastFlow.history().stream().filter(c -> c.getMessage().contains("%25E5%2591%25A8")).count());

    ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    // Runs the main looper so that switching tabs actually builds the history list.
    CastFlow.idle();
    ListView list = (ListView) main.findViewById(android.R.id.list);
    // The adapter is filled after the tab shows, so the test waits until its size matches what is
    // stored.
    CastFlow.await(() -> list.getAdapter().getCount() == CastFlow.history().size());
    View row = row(list, 0);
    assertEquals("周会改到周五", ((TextView) row.findViewById(R.id.message_tev)).getText().toString());
    assertEquals("刚刚", ((TextView) row.findViewById(R.id.time_tev)).getText().toString());
    // A text cast's row shows the ic_text drawable, and Robolectric's shadow reports which
    // resource it came from.
    assertEquals(R.drawable.ic_text, shadowOf(((ImageView) row.findViewById(R.id.type_imv)).getDrawable()).getCreatedFromResId());
    assertEquals("http://radio.example.org/早间.mp3", ((TextView) row(list, 1).findViewById(R.id.message_tev)).getText().toString());

    // Row 0 is the newest, the repeated text, and tapping it opens CastTextActivity with the text
    // put back in its field. Row 1 is the music cast.
    list.performItemClick(row, 0, 0);
    assertEquals("周会改到周五", text(CastFlow.next(main, CastTextActivity.class), R.id.cast_text_edt));
    list.performItemClick(row(list, 1), 1, 1);
    assertEquals("http://radio.example.org/早间.mp3", text(CastFlow.next(main, CastMusicActivity.class), R.id.cast_music_edt));

    int count = list.getAdapter().getCount();
    row(list, count - 1); // scrolled to the end: the whole list is there, no next page is appended
    // Deletes position 0 (the text cast), so the music cast must move to the top afterwards.
    row.findViewById(R.id.del_tev).performClick();
    confirm("确定删除该记录？");
    CastFlow.await(() -> list.getAdapter().getCount() == count - 1);
    assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    assertEquals("music", ((Cast) list.getAdapter().getItem(0)).getTitle());
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh);
    // The private mListener field is read by reflection and called as a pull gesture would. The
    // count must still be count - 1 afterwards, showing the delete was stored and not only removed
    // from the adapter.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    CastFlow.await(() -> !swipe.isRefreshing());
    assertEquals(count - 1, list.getAdapter().getCount());

    // Picks the menu item titled 清空 on tab 1, which asks for confirmation before clearing.
    CastFlow.menu(main, 1, "清空");
    confirm("确定清空所有历史记录？");
    CastFlow.await(() -> list.getAdapter().getCount() == 0);
    assertEquals("已经删除所有历史记录", ShadowToast.getTextOfLatestToast());
    assertEquals(0, CastFlow.history().size());
  }

  /**
   * Casts one text through the text screen, then waits until the newest entry unwraps back to it.
   * Unwrapping is outer decode, drop "content=", keep the part before the first '&', and decode
   * again.
   */
  private static void castText(MainActivity main, String text) {
    CastTextActivity cast = CastFlow.open(main, R.id.casttext_view, CastTextActivity.class);
    ((EditText) cast.findViewById(R.id.cast_text_edt)).setText(text);
    cast.findViewById(R.id.floating_btn).performClick();
    CastFlow.await(() -> text.equals(EncoderUtil.decode(
        EncoderUtil.decode(CastFlow.history().get(0).getMessage()).substring("content=".length()).split("&")[0])));
  }

  /**
   * A fresh view is built with no convertView, so any position can be read even if the ListView
   * never laid it out.
   */
  private static View row(ListView list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Checks the latest dialog's message, then presses the button in the BUTTON_NEGATIVE slot, which
   * these dialogs label 确定. After idling, the dialog must be closed.
   */
  private static void confirm(String message) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    Button ok = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("确定", ok.getText().toString());
    ok.performClick();
    CastFlow.idle();
    assertFalse(dialog.isShowing());
  }
}
