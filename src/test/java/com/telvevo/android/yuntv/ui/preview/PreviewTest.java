/*
 * Drives the preview button of the text, web and video cast screens and checks the preview each
 * one starts. The text preview scrolls in a marquee and has a small back button. A badly formed
 * web address is refused, while a good one is loaded as typed with mixed content never allowed.
 * The video address goes to a VideoView that is already started. The two screen helpers type the
 * content into a cast screen's edit field and tap its preview button, and CastFlow.next then takes
 * the started preview from that screen.
 */
package com.telvevo.android.yuntv.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import com.example.aa.widget.MarqueeTextView;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.ui.cast.CastFlow;
import com.telvevo.android.yuntv.ui.cast.CastTextActivity;
import com.telvevo.android.yuntv.ui.cast.CastVideoActivity;
import com.telvevo.android.yuntv.ui.cast.CastWebActivity;
import com.telvevo.android.yuntv.util.TvDb;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

  @Test
  public void previewsScrollTheTextLoadThePageAndPlayTheVideo() {
    // Forty repeats make a long text. The marquee's stored text only has to end with it, so any
    // prefix the preview puts in front still passes.
    String text = "欢迎各位来宾参观指导，".repeat(40);
    CastTextActivity castText = screen(CastTextActivity.class, R.id.cast_text_edt, text);
    TextActivity textPreview = CastFlow.next(castText, TextActivity.class);
    MarqueeTextView marquee = (MarqueeTextView) textPreview.findViewById(R.id.autoscroll_tev);
    assertTrue(ReflectionHelpers.<String>getField(marquee, "mText").endsWith(text));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    // After four seconds of looper time the marquee's x coordinate must be below zero, which shows
    // the text has begun moving left.
    assertTrue(ReflectionHelpers.<Float>getField(marquee, "mCoordinateX") < 0);
    ViewGroup root = (ViewGroup) textPreview.findViewById(R.id.root);
    // The back button is taken as the root layout's last child, so it has to stay the last view
    // added there for this lookup to work.
    View back = root.getChildAt(root.getChildCount() - 1);
    assertTrue(back.getWidth() > 0 && back.getWidth() < root.getWidth() / 4); // a small button in its corner
    back.performClick();
    assertTrue(textPreview.isFinishing());

    CastWebActivity castWeb = screen(CastWebActivity.class, R.id.cast_web_edt, "http://a.b");
    assertEquals("网址格式错误", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(castWeb).getNextStartedActivity());
    screen(castWeb, R.id.cast_web_edt, "http://example.org/新闻?id=1");
    WebActivity web = CastFlow.next(castWeb, WebActivity.class);
    // The address with a non-ASCII path and a query must reach the WebView exactly as typed.
    assertEquals("http://example.org/新闻?id=1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.findViewById(R.id.webview)).getSettings().getMixedContentMode());

    CastVideoActivity castVideo = screen(CastVideoActivity.class, R.id.cast_video_edt, "https://v.example.org/a b.mp4");
    VideoActivity video = CastFlow.next(castVideo, VideoActivity.class);
    ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
    // The space in the video address is also passed through unchanged.
    assertEquals("https://v.example.org/a b.mp4", player.getVideoURIString());
    assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
  }

  private static <T extends Activity> T screen(Class<T> cls, int edtId, String content) {
    return screen(Robolectric.buildActivity(cls).setup().get(), edtId, content);
  }

  private static <T extends Activity> T screen(T cast, int edtId, String content) {
    ((EditText) cast.findViewById(edtId)).setText(content);
    TvDb.button(cast.getWindow().getDecorView(), "预览").performClick();
    return cast;
  }
}
