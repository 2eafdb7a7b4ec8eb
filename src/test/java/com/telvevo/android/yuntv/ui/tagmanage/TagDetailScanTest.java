/*
 * Scans a QR code from the 全部电视 detail screen with camera permission already granted. The add-TV
 * button opens scanning, and CastTabScanTest.scanned supplies a code text with name, deviceid and
 * ver. The test expects exactly one stored link for dev7, to 全部电视, and a started TvNameActivity
 * carrying that device id.
 */
package com.telvevo.android.yuntv.ui.tagmanage;

import static com.telvevo.android.yuntv.ui.tab.CastTabScanTest.scanned;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.ui.other.TvNameActivity;
import com.telvevo.android.yuntv.util.TvDb;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagDetailScanTest {

  @Test
  public void scanFromAllTvsTagLinksTheTvOnceAndOpensNaming() {
    // No user tags are added, so only the seeded 全部电视 exists.
    TvDb.tags();
    // The camera permission is held before the click, so the click goes on to scanning.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class,
        new Intent().putExtra("tagname", "全部电视")).setup().get();
    activity.findViewById(R.id.addtv_btn).performClick();
    scanned(activity, "http://tv.example/tv?name=TV-7&deviceid=dev7&ver=2");
    // The current tag is 全部电视, which the scan also links, yet only a single dev7 link is stored.
    assertEquals(Arrays.asList("dev7>全部电视"), TvDb.links());
    Intent naming = shadowOf(activity).getNextStartedActivity();
    assertEquals(TvNameActivity.class.getName(), naming.getComponent().getClassName());
    assertEquals("dev7", naming.getStringExtra("deviceid"));
  }
}
