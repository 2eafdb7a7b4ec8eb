/*
 * Robolectric test of the live cast screen. Tapping a platform in its grid opens that platform's
 * page in a detail web view, and the floating button casts whatever page is current. An address
 * found on the clipboard when the screen opens shows an address row, and tapping the row casts the
 * address. Both casts are checked through the stub's pushes and the stored history.
 */
package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.aa.util.EncoderUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PlusServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CastLiveTest {

  @Test
  public void platformPageAndClipboardAddressAreCastAsLive() {
    PlusServiceStub stub = TestStub.get();
    MainActivity main = CastFlow.castTab(1);
    CastLiveActivity live = CastFlow.open(main, R.id.castlive_view, CastLiveActivity.class);
    // The clipboard is still empty here, so the address row stays hidden.
    assertEquals(View.GONE, live.findViewById(R.id.adress_player_view).getVisibility());
    GridView grid = (GridView) live.findViewById(R.id.live_gridview);
    // getChildAt works because CastFlow.next made the screen visible, so the grid laid out its
    // cells.
    assertEquals(16, grid.getAdapter().getCount());
    assertEquals("bilibili", ((TextView) grid.getChildAt(2).findViewById(R.id.text)).getText().toString());
    grid.performItemClick(grid.getChildAt(2), 2, 2);
    CastLiveDetailActivity detail = CastFlow.next(live, CastLiveDetailActivity.class);
    WebView page = (WebView) detail.findViewById(R.id.webview);
    assertEquals("http://live.bilibili.com", shadowOf(page).getLastLoadedUrl());
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    // Loading another URL stands for the user browsing, and the cast must send the page now shown,
    // not the start page.
    page.loadUrl("http://live.bilibili.com/room/42"); // the user follows a link to a room
    detail.findViewById(R.id.floating_btn).performClick();
    // The test waits on the history row and then expects one push per TV of 会议室, two in all.
    CastFlow.await(() -> CastFlow.history().size() == 1);
    assertEquals(2, stub.pushes().size());
    assertEquals("live", stub.pushes().get(0)[1]);
    assertEquals("http://live.bilibili.com/room/42", EncoderUtil.decode(CastFlow.body(stub.pushes().get(0)).get("content")));

    // The shared URL is put on the clipboard before the live screen is opened again, because the
    // screen reads it on opening to fill its field and show the row.
    stub.pushes().clear();
    ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
        .setPrimaryClip(ClipData.newPlainText("", "https://m.example.tv/live/7?from=share"));
    live = CastFlow.open(main, R.id.castlive_view, CastLiveActivity.class);
    View address = live.findViewById(R.id.adress_player_view);
    assertEquals(View.VISIBLE, address.getVisibility());
    assertEquals("https://m.example.tv/live/7?from=share",
        ((TextView) live.findViewById(R.id.cast_live_edt)).getText().toString());
    address.performClick();
    CastFlow.await(() -> CastFlow.history().size() == 2);
    // The record was cleared first, so index 1 is the second TV's push for the clipboard address.
    assertEquals("live", stub.pushes().get(1)[1]);
    assertEquals("https://m.example.tv/live/7?from=share",
        EncoderUtil.decode(CastFlow.body(stub.pushes().get(1)).get("content")));
  }
}
