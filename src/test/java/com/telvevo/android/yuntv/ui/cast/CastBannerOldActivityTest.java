/*
 * Robolectric tests of the old picture-banner cast screen. Pictures written into a test album are
 * picked into a drag grid, edited there and cast. The checks then read the requests recorded by
 * the service stub and the files it received. grantPictures, cell and uploaded are static so that
 * the PPT and scan-field tests can reuse them. Each push in the stub's record is read as device
 * id, type and body.
 */
package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.aa.util.EncoderUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.widget.photopicker.TestAlbum;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import stubs.PlusServiceStub;

/**
 * NATIVE graphics makes BitmapFactory decode the real pixels, so uploaded can report true widths
 * and heights instead of empty bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastBannerOldActivityTest {

  /**
   * Call this before opening a screen, so the storage and camera permission checks already pass
   * when the picker or scanner is reached.
   */
  static void grantPictures() {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
  }

  /** The grid cell at position, as the grid shows it. */
  static View cell(Object screen, int gridId, int position) {
    // The cell is built fresh from the adapter with a null convertView, so it reflects the
    // adapter's current data and not whatever the grid last laid out.
    GridView grid = (GridView) ((android.app.Activity) screen).findViewById(gridId);
    View cell = grid.getAdapter().getView(position, null, grid);
    View image = cell.findViewById(R.id.image);
    // Picture cells return their image child; a cell without one, such as the add tile, comes back
    // whole, which the nine-picture test relies on.
    return image != null ? image : cell;
  }

  /** "WxH" of each uploaded picture the cast's comma-joined URLs name, in order. */
  static List<String> uploaded(PlusServiceStub stub, String urls) {
    // Each URL must start with the stub's media prefix, and the rest is the key into stub.files().
    // For example, a 40 by 40 upload stored under that key gives "40x40". A foreign prefix or a
    // missing file fails the assertion with the URL as message.
    List<String> sizes = new ArrayList<String>();
    for (String url : urls.split(",")) {
      String prefix = "http://media.plus.service.example/";
      assertEquals(prefix, url.substring(0, prefix.length()));
      byte[] bytes = stub.files().get(url.substring(prefix.length()));
      assertNotNull(url, bytes);
      Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      sizes.add(b.getWidth() + "x" + b.getHeight());
    }
    return sizes;
  }

  private static void hold(View button, long millis) {
    // DOWN and UP share the down time t, and UP is stamped t + millis, so the view sees one press
    // lasting millis. Idling the main looper in between runs whatever repeat steps the press
    // scheduled, which is how a long hold changes the interval several times.
    long t = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  @Test
  public void picturesAreUploadedAndCastAsOneBanner() throws Exception {
    PlusServiceStub stub = TestStub.get();
    grantPictures();
    String a = TestAlbum.picture("a.jpg", 64, 48, Color.RED).getPath();
    String b = TestAlbum.picture("b.jpg", 48, 64, Color.GREEN).getPath();
    String c = TestAlbum.picture("c.jpg", 56, 56, Color.BLUE).getPath();
    String d = TestAlbum.picture("d.jpg", 40, 40, Color.YELLOW).getPath();
    TestAlbum.install(a, b, c, d);
    MainActivity main = CastFlow.castTab(1);
    CastBannerOldActivity screen = CastFlow.open(main, R.id.castbanner_view, CastBannerOldActivity.class);
    // Casting with no picture chosen only shows a toast.
    screen.findViewById(R.id.floating_btn).performClick();
    assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

    cell(screen, R.id.dragGridView, 0).performClick(); // the add tile
    // peek leaves the picker intent queued for TestAlbum.pick to answer. Further down, get takes
    // it off the queue because nothing is picked there.
    assertEquals(9, shadowOf(screen).peekNextStartedActivity().getIntExtra("max_num", 0));
    TestAlbum.pick(screen, 1, 2, 3); // a, b, c
    assertEquals(View.VISIBLE, screen.findViewById(R.id.interval_view).getVisibility());
    cell(screen, R.id.dragGridView, 3).performClick();
    // With three pictures in the grid the add tile sits at position 3, and the picker allows 9 - 3
    // = 6 more.
    assertEquals(6, shadowOf(screen).getNextStartedActivity().getIntExtra("max_num", 0));

    // In delete mode a tapped cell is removed. The grid a, b, c becomes a, c.
    CastFlow.menu(screen, Menu.FIRST, "删除");
    cell(screen, R.id.dragGridView, 1).performClick(); // b removed
    CastFlow.idle();
    CastFlow.menu(screen, Menu.FIRST, "完成");
    cell(screen, R.id.dragGridView, 0).performClick(); // a replaced
    // Tapping a picture outside delete mode opens the picker in select_mode 0 to replace it.
    // Picking d turns a, c into d, c. The add tile is then at position 2, and adding d again gives
    // d, c, d.
    assertEquals(0, shadowOf(screen).peekNextStartedActivity().getIntExtra("select_mode", -1));
    TestAlbum.pick(screen, 4); // d
    cell(screen, R.id.dragGridView, 2).performClick();
    TestAlbum.pick(screen, 4); // d once more

    TextView interval = (TextView) screen.findViewById(R.id.interval_time_tev);
    // The interval starts at 5 s. A three-second hold on plus stops at 10 and one on minus stops
    // at 2, so the range is 2 to 10. A short press adds a single step, giving 3.
    assertEquals("5秒", interval.getText().toString());
    hold(screen.findViewById(R.id.interval_plus_btn), 3000);
    assertEquals("10秒", interval.getText().toString());
    hold(screen.findViewById(R.id.interval_reduce_btn), 3000);
    assertEquals("2秒", interval.getText().toString());
    hold(screen.findViewById(R.id.interval_plus_btn), 100);
    assertEquals("3秒", interval.getText().toString());
    screen.findViewById(R.id.vertical_rbtn).performClick();

    // The record is cleared so that only this cast's pushes are counted: one each for d1 and d2 of
    // 会议室.
    stub.pushes().clear();
    screen.findViewById(R.id.floating_btn).performClick();
    CastFlow.await(() -> stub.pushes().size() == 2);
    assertEquals("d1", stub.pushes().get(0)[0]);
    assertEquals("banner", stub.pushes().get(0)[1]);
    Map<String, String> body = CastFlow.body(stub.pushes().get(0));
    // "time" is the interval in milliseconds, so 3秒 is sent as 3000. "O" is 1 after the vertical
    // button was chosen.
    assertEquals("3000", body.get("time"));
    assertEquals("1", body.get("O"));
    String urls = EncoderUtil.decode(body.get("content"));
    assertEquals(List.of("40x40", "56x56", "40x40"), uploaded(stub, urls));
    // d appears twice but yields two different URLs, so each grid entry is uploaded on its own.
    assertEquals(3, new HashSet<String>(List.of(urls.split(","))).size()); // one upload a picture
  }

  @Test
  public void theAddTileGoesAtNinePictures() throws Exception {
    TestStub.get();
    grantPictures();
    String[] ten = new String[10];
    for (int i = 0; i < ten.length; i++) {
      // Ten distinct 8 by 8 files are written so the album holds one more than the grid allows.
      ten[i] = TestAlbum.picture(i + ".jpg", 8, 8, Color.GRAY).getPath();
    }
    TestAlbum.install(ten);
    MainActivity main = CastFlow.castTab(1);
    CastBannerOldActivity screen = CastFlow.open(main, R.id.castbanner_view, CastBannerOldActivity.class);
    GridView grid = (GridView) screen.findViewById(R.id.dragGridView);
    cell(screen, R.id.dragGridView, 0).performClick();
    TestAlbum.pick(screen, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10); // the tenth is refused by the picker
    // At nine pictures the grid shows no add tile, so position 8 is a picture with an image child.
    assertEquals(9, grid.getAdapter().getCount());
    assertNotNull(grid.getAdapter().getView(8, null, grid).findViewById(R.id.image));
    CastFlow.menu(screen, Menu.FIRST, "删除");
    cell(screen, R.id.dragGridView, 8).performClick();
    // After one deletion the count stays 9, because the add tile returns in the freed slot, and it
    // has no image child.
    assertEquals(9, grid.getAdapter().getCount());
    assertEquals(null, grid.getAdapter().getView(8, null, grid).findViewById(R.id.image));
  }
}
