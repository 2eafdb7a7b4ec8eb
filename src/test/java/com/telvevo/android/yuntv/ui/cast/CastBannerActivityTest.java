/*
 * Opens the banner cast screen the way the history tab does, from a saved picture cast whose
 * content lists image URLs separated by commas. The first test uploads a picked album picture to
 * the stub through the first row. It then previews one image and then two in BannerActivity, and
 * casts the filled rows. The second test checks how many rows the screen keeps and how the ok
 * button checks addresses. The stub records uploaded files by path and pushes by type and body,
 * and CastFlow waits for the asynchronous steps.
 */
package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.example.aa.framework.util.FileSystemUtil;
import com.example.aa.util.EncoderUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.model.Cast;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.preview.BannerActivity;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.widget.photopicker.TestAlbum;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import stubs.PlusServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastBannerActivityTest {
  private static final String OLD = "http://media.plus.service.example/old.jpg";

  /** The banner screen as a tap on a picture cast in the history tab opens it. */
  private static CastBannerActivity fromHistory(String content) {
    // The cast is saved straight into the database, so the history tab lists it.
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    Cast cast = new Cast();
    cast.setType("图片");
    cast.setTitle("banner");
    // The content value is encoded, then the whole query-style message is encoded again.
    cast.setMessage(EncoderUtil.encode("content=" + EncoderUtil.encode(content) + "&time=5000&O=0"));
    cast.setTime("" + System.currentTimeMillis());
    db.saveCastInfo(cast);
    db.close();
    MainActivity main = CastFlow.castTab(1);
    ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    CastFlow.idle();
    ListView list = (ListView) main.findViewById(android.R.id.list);
    // The list fills in the background, so the click waits for at least one row.
    CastFlow.await(() -> list.getAdapter().getCount() > 0);
    // Clicking row 0 opens the saved cast, and next returns the CastBannerActivity it starts.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    return CastFlow.next(main, CastBannerActivity.class);
  }

  private static EditText row(CastBannerActivity screen, int i) {
    // Each child of container is one row, and its cast_image_edt field holds one image address.
    return (EditText) ((LinearLayout) screen.findViewById(R.id.container)).getChildAt(i).findViewById(R.id.cast_image_edt);
  }

  @Test
  public void rowUploadedThenPreviewedAndCast() throws Exception {
    PlusServiceStub stub = TestStub.get();
    CastBannerOldActivityTest.grantPictures();
    File a = TestAlbum.picture("a.jpg", 64, 48, Color.RED);
    TestAlbum.install(a.getPath());
    CastBannerActivity screen = fromHistory(OLD);
    // One address in the message still gives three rows, with the address in the first.
    assertEquals(3, ((LinearLayout) screen.findViewById(R.id.container)).getChildCount());
    assertEquals(OLD, row(screen, 0).getText().toString());

    ((View) row(screen, 0).getParent()).findViewById(R.id.cast_upload_icon).performClick();
    // The upload icon starts the picker with max_num 1.
    assertEquals(1, shadowOf(screen).peekNextStartedActivity().getIntExtra("max_num", 0));
    TestAlbum.pick(screen, 1);
    // The row's text changes only once the upload has finished.
    CastFlow.await(() -> !OLD.equals(row(screen, 0).getText().toString()));
    String url = row(screen, 0).getText().toString();
    String prefix = "http://media.plus.service.example/";
    assertTrue(url, url.startsWith(prefix));
    // The stub stored the picture's exact bytes under the URL path after the media host prefix.
    assertArrayEquals(Files.readAllBytes(a.toPath()), stub.files().get(url.substring(prefix.length())));

    screen.findViewById(R.id.preview_btn).performClick();
    BannerActivity one = CastFlow.next(screen, BannerActivity.class);
    // With a single address the preview shows the single-image view and hides the banner.
    assertEquals(View.VISIBLE, one.findViewById(R.id.oneimage).getVisibility());
    assertEquals(View.GONE, one.findViewById(R.id.convenientBanner).getVisibility());
    // The preview caches the picture under a png name FileSystemUtil derives from the URL, and the
    // cached bytes must match the original.
    File cached = FileSystemUtil.createFilePath(one, "cs", FileSystemUtil.getMd5FileName(url, "png"));
    CastFlow.await(cached::exists);
    assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(cached.toPath()));

    // A second address makes two images, so the preview switches to the turning banner.
    row(screen, 2).setText(OLD);
    screen.findViewById(R.id.preview_btn).performClick();
    BannerActivity turning = CastFlow.next(screen, BannerActivity.class);
    assertEquals(View.GONE, turning.findViewById(R.id.oneimage).getVisibility());
    assertEquals(View.VISIBLE, turning.findViewById(R.id.convenientBanner).getVisibility());

    stub.pushes().clear();
    screen.findViewById(R.id.ok_btn).performClick();
    // Ok sends two pushes; the first has type banner, and its content is the filled rows joined by
    // commas, in order.
    CastFlow.await(() -> stub.pushes().size() == 2);
    assertEquals("banner", stub.pushes().get(0)[1]);
    assertEquals(url + "," + OLD, EncoderUtil.decode(CastFlow.body(stub.pushes().get(0)).get("content")));
  }

  @Test
  public void atLeastThreeRowsAndOnlyWebAddressesAreCast() {
    PlusServiceStub stub = TestStub.get();
    // Four addresses give four rows.
    CastBannerActivity screen = fromHistory(OLD + "," + OLD + "," + OLD + "," + OLD);
    LinearLayout rows = (LinearLayout) screen.findViewById(R.id.container);
    assertEquals(4, rows.getChildCount());
    screen.findViewById(R.id.add_btn).performClick();
    assertEquals(5, rows.getChildCount());
    for (int i = 0; i < 3; i++) {
      // Three removals from five rows leave three, so removing stops at three rows.
      screen.findViewById(R.id.remove_btn).performClick();
    }
    assertEquals(3, rows.getChildCount());
    screen.findViewById(R.id.add_btn).performClick();
    assertEquals(4, rows.getChildCount());

    stub.pushes().clear();
    // An address without a scheme fails the format check.
    row(screen, 1).setText("media.plus.service.example/b.jpg");
    screen.findViewById(R.id.ok_btn).performClick();
    assertEquals("网址格式错误", ShadowToast.getTextOfLatestToast());
    for (int i = 0; i < 4; i++) {
      // With every row empty, ok asks for at least one address.
      row(screen, i).setText("");
    }
    screen.findViewById(R.id.ok_btn).performClick();
    assertEquals("请至少输入一张图片地址", ShadowToast.getTextOfLatestToast());
    screen.findViewById(R.id.preview_btn).performClick();
    // With no address, preview starts no activity.
    assertEquals(null, shadowOf(screen).getNextStartedActivity());
    CastFlow.idle();
    // After idling, neither rejected attempt has sent a push.
    assertEquals(0, stub.pushes().size());
  }
}
