/*
 * Robolectric test of the text cast screen. It checks the empty-text toast and the sample menu
 * item. It then picks a style cell and casts text with symbols to both TVs of 会议室. Each push body
 * carries the encoded text and the colors and style of the tapped cell, and one history row is
 * stored.
 */
package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.example.aa.util.EncoderUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.model.Cast;
import com.telvevo.android.yuntv.ui.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PlusServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CastTextActivityTest {

  @Test
  public void castsTextInTappedStyleToEveryTvOfChosenTag() {
    PlusServiceStub stub = TestStub.get();
    MainActivity main = CastFlow.castTab(1); // 会议室: d1, d2
    CastTextActivity cast = CastFlow.open(main, R.id.casttext_view, CastTextActivity.class);
    EditText text = (EditText) cast.findViewById(R.id.cast_text_edt);

    cast.findViewById(R.id.floating_btn).performClick();
    // Casting empty text only shows a toast.
    assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
    // Menu item id 1, titled 示例, fills the field with sample text.
    CastFlow.menu(cast, 1, "示例");
    assertTrue(text.getText().toString().startsWith("云投是一款"));

    // The ampersand and percent sign check that the text is encoded in the body. A raw "&" would
    // split the key=value pairs that CastFlow.body parses.
    text.setText("下午3点 & 会议室集合 100%");
    GridView styles = (GridView) cast.findViewById(R.id.style_gridview);
    assertEquals(6, styles.getAdapter().getCount());
    // Style cell 3 maps to a #f1f1f1 background, #000000 text and the "marquee" style, as checked
    // in each body below.
    styles.performItemClick(styles.getChildAt(3), 3, 3);
    // The selection mark is redrawn through the main looper, so the test idles before checking it.
    CastFlow.idle();
    assertEquals(View.VISIBLE, styles.getChildAt(3).findViewById(R.id.select_textstyle).getVisibility());
    assertEquals(View.INVISIBLE, styles.getChildAt(0).findViewById(R.id.select_textstyle).getVisibility());
    cast.findViewById(R.id.floating_btn).performClick();
    // The test waits on the history row, since the pushes come from background requests.
    CastFlow.await(() -> CastFlow.history().size() == 1);

    List<String[]> pushes = stub.pushes();
    assertEquals(2, pushes.size());
    assertEquals(Arrays.asList("d1", "d2"), Arrays.asList(pushes.get(0)[0], pushes.get(1)[0]));
    for (String[] push : pushes) {
      assertEquals("text", push[1]);
      Map<String, String> body = CastFlow.body(push);
      assertEquals("下午3点 & 会议室集合 100%", EncoderUtil.decode(body.get("content")));
      assertEquals("#f1f1f1", body.get("bgcolor"));
      assertEquals("#000000", body.get("fgcolor"));
      assertEquals("marquee", body.get("style"));
    }
    Cast saved = CastFlow.history().get(0);
    // The history row stores the type as 文字 and the title as "text".
    assertEquals("文字", saved.getType());
    assertEquals("text", saved.getTitle());
  }
}
