/*
 * Robolectric test of slide casting. Two pictures, one of them added twice, are picked into the
 * PPT grid. The floating button uploads them and starts a viewer with the comma-joined URLs. The
 * viewer casts the page it shows, first on opening and again on each page change. It asks before
 * closing on Back.
 */
package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.aa.util.EncoderUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.widget.photopicker.TestAlbum;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubs.PlusServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastPPTActivityTest {

  @Test
  public void slidesAreUploadedThenEachPageShownIsCast() throws Exception {
    PlusServiceStub stub = TestStub.get();
    CastBannerOldActivityTest.grantPictures();
    String a = TestAlbum.picture("a.jpg", 64, 48, Color.RED).getPath();
    String b = TestAlbum.picture("b.jpg", 48, 64, Color.GREEN).getPath();
    TestAlbum.install(a, b);
    MainActivity main = CastFlow.castTab(1);
    CastPPTActivity screen = CastFlow.open(main, R.id.castppt_view, CastPPTActivity.class);
    CastBannerOldActivityTest.cell(screen, R.id.ppt_dragGridView, 0).performClick();
    // The slide picker allows up to 50 pictures, against 9 on the banner screen.
    assertEquals(50, shadowOf(screen).peekNextStartedActivity().getIntExtra("max_num", 0));
    TestAlbum.pick(screen, 1, 2);
    // After two slides the add tile is at position 2.
    CastBannerOldActivityTest.cell(screen, R.id.ppt_dragGridView, 2).performClick();
    TestAlbum.pick(screen, 1); // a once more

    screen.findViewById(R.id.floating_btn).performClick();
    // The upload runs off the main thread, so the test waits until the viewer's start intent is
    // queued. peek leaves it for CastFlow.next.
    CastFlow.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
    String urls = shadowOf(screen).peekNextStartedActivity().getStringExtra("listurl");
    assertEquals(List.of("64x48", "48x64", "64x48"), CastBannerOldActivityTest.uploaded(stub, urls));
    // The repeated slide still gets its own URL, so there are three distinct ones.
    assertEquals(3, new HashSet<String>(List.of(urls.split(","))).size()); // one upload a slide
    String[] url = urls.split(",");

    // The history size is taken before the viewer opens, so the check after the swipe sees exactly
    // one new row.
    int stored = CastFlow.history().size();
    PPTViewPagerActivity show = CastFlow.next(screen, PPTViewPagerActivity.class);
    CastFlow.await(() -> stub.pushes().size() == 2);
    Map<String, String> first = CastFlow.body(stub.pushes().get(0));
    assertEquals(url[0], EncoderUtil.decode(first.get("content")));
    // Casting the first page marks it with isHistory "true", sent as a string.
    assertEquals("true", first.get("isHistory"));
    TextView count = (TextView) show.findViewById(R.id.ppt_count_tev);
    assertEquals("1/3", count.getText().toString());

    ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(1);
    // Moving to page 2 sends pushes 2 and 3, one per TV. The test waits for both and for the
    // history row.
    CastFlow.await(() -> stub.pushes().size() == 4 && CastFlow.history().size() == stored + 1);
    assertEquals("banner", stub.pushes().get(2)[1]);
    assertEquals(url[1], EncoderUtil.decode(CastFlow.body(stub.pushes().get(2)).get("content")));
    assertEquals("2/3", count.getText().toString());

    // Back is consumed and shows a confirmation instead of closing the viewer. Only the positive
    // button finishes it.
    assertTrue(show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("是否退出PPT展示？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    assertFalse(show.isFinishing());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    CastFlow.idle();
    assertTrue(show.isFinishing());
  }
}
