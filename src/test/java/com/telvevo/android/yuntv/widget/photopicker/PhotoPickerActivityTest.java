/*
 * Drives PhotoPickerActivity over the pictures that TestAlbum serves. open starts the picker with
 * the camera tile shown and the given select mode and maximum. The first test lists four paths,
 * one missing on disk, and checks that the grid skips that one, that taps beyond the maximum only
 * toast, and that 完成 returns the chosen paths. The second test taps the camera tile, writes the
 * file the capture was pointed at, and checks that its path is returned.
 */
package com.telvevo.android.yuntv.widget.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.telvevo.android.yuntv.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real bitmaps, so TestAlbum.picture writes actual JPEG bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerActivityTest {

  /**
   * The many-mode test passes mode 1 and the camera test passes mode 0, with the camera tile
   * always shown.
   */
  private static PhotoPickerActivity open(int mode, int max) {
    Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
        .putExtra("is_show_camera", true).putExtra("select_mode", mode).putExtra("max_num", max);
    return Robolectric.buildActivity(PhotoPickerActivity.class, start).setup().get();
  }

  private static void tap(Activity picker, int... positions) {
    GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
    for (int p : positions) {
      // No row view is needed, and the position doubles as the item id.
      grid.performItemClick(null, p, p);
    }
  }

  @Test
  public void manyModeKeepsToMaxNumAndConfirmsThePaths() throws Exception {
    String a = TestAlbum.picture("a.jpg", 8, 8, Color.RED).getPath();
    String b = TestAlbum.picture("b.jpg", 8, 8, Color.GREEN).getPath();
    String c = TestAlbum.picture("c.jpg", 8, 8, Color.BLUE).getPath();
    TestAlbum.install(a, "/sdcard/DCIM/deleted.jpg", b, c);
    PhotoPickerActivity picker = open(1, 2);
    GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
    assertEquals(4, grid.getAdapter().getCount()); // the camera tile and the pictures that exist

    // Position 0 is the camera tile, so 1, 2 and 3 are a, b and c. Picking a and c reaches the
    // maximum of 2, so tapping b only toasts.
    tap(picker, 1, 3, 2);
    assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
    tap(picker, 1, 2); // a off, b on
    Button commit = (Button) picker.findViewById(R.id.commit_btn);
    assertEquals("完成(2/2)", commit.getText().toString());
    commit.performClick();

    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    // The result lists c before b, in the order the two were selected, not in grid order.
    assertEquals(Arrays.asList(c, b), shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result"));
  }

  @Test
  public void cameraTileReturnsThePhoto() throws Exception {
    // The album is empty, but install still registers the provider that answers the scanner call.
    TestAlbum.install();
    PhotoPickerActivity picker = open(0, 1);
    tap(picker, 0);
    Intent capture = shadowOf(picker).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // TestAlbum.call records which file the capture was pointed at.
    File photo = TestAlbum.scanned;
    java.nio.file.Files.copy(TestAlbum.picture("shot.jpg", 8, 8, Color.WHITE).toPath(), photo.toPath(),
        java.nio.file.StandardCopyOption.REPLACE_EXISTING); // the camera app
    // The returned intent carries no data, and the picker still returns the path it chose for the
    // photo.
    shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, new Intent());
    assertTrue(picker.isFinishing());
    assertEquals(Collections.singletonList(photo.getPath()),
        shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result"));
  }
}
