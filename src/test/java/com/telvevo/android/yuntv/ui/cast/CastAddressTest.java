/*
 * Opens the video, web and music cast screens from the cast tab and runs check on each. check
 * tries two bad addresses, loads a sample address from the options menu, then casts a real
 * address. A new history row marks the cast as saved. The shared stub's recorded pushes must then
 * hold two entries with the screen's type and the address, encoded with EncoderUtil in the content
 * field.
 */
package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.example.aa.util.EncoderUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.util.TvDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PlusServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CastAddressTest {

  @Test
  public void videoWebAndMusicCheckSampleAndSendTheAddress() {
    PlusServiceStub stub = TestStub.get();
    MainActivity main = CastFlow.castTab(1);
    check(stub, CastFlow.open(main, R.id.castvideo_view, CastVideoActivity.class), R.id.cast_video_edt,
        "video", "https://cdn.example.org/clips/launch.mp4?q=1&hd=2");
    check(stub, CastFlow.open(main, R.id.castweb_view, CastWebActivity.class), R.id.cast_web_edt,
        "web", "http://news.example.org/今天");
    check(stub, CastFlow.open(main, R.id.castmusic_view, CastMusicActivity.class), R.id.cast_music_edt,
        "music", "http://radio.example.org/song.mp3");
  }

  private static void check(PlusServiceStub stub, Activity cast, int edtId, String type, String address) {
    EditText edt = (EditText) cast.findViewById(edtId);
    // Cleared first, so the count below covers only this screen's cast.
    stub.pushes().clear();
    // An empty address and a non-http scheme are both rejected with the same toast.
    for (String bad : new String[] {"", "ftp://files.example.org/a.mp4"}) {
      // Reset so each attempt's toast is checked on its own.
      ShadowToast.reset();
      edt.setText(bad);
      TvDb.button(cast.getWindow().getDecorView(), "投放").performClick();
      assertEquals("网址格式错误", ShadowToast.getTextOfLatestToast());
    }
    // Menu item 1, titled 示例, fills in a sample address that starts with http.
    CastFlow.menu(cast, 1, "示例");
    assertTrue(edt.getText().toString().startsWith("http"));

    int before = CastFlow.history().size();
    edt.setText(address);
    TvDb.button(cast.getWindow().getDecorView(), "投放").performClick();
    // The history list grows by one once the cast is saved, which the test takes as the point
    // where the pushes are done.
    CastFlow.await(() -> CastFlow.history().size() == before + 1);
    assertEquals(2, stub.pushes().size());
    for (String[] push : stub.pushes()) {
      assertEquals(type, push[1]);
      // The address survives the round trip, with its query string and non-ASCII path intact.
      assertEquals(address, EncoderUtil.decode(CastFlow.body(push).get("content")));
    }
  }
}
