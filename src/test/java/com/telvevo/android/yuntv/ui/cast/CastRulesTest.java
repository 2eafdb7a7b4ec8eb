/*
 * Robolectric checks of two cast rules. A chosen tag with no TVs stops a cast behind an alert and
 * sends nothing. The exit button sends an exit command to each TV of the chosen tag.
 */
package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PlusServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CastRulesTest {

  @Test
  public void tagWithoutTvAlertsAndSendsNothing() {
    PlusServiceStub stub = TestStub.get();
    // castTab gives 空标签, at index 2, no TVs.
    MainActivity main = CastFlow.castTab(2); // 空标签
    CastTextActivity cast = CastFlow.open(main, R.id.casttext_view, CastTextActivity.class);
    ((EditText) cast.findViewById(R.id.cast_text_edt)).setText("有人吗");
    cast.findViewById(R.id.floating_btn).performClick();
    Dialog alert = ShadowDialog.getLatestDialog();
    assertEquals("您当前选择的标签还没有添加过电视机。请先添加电视机或选择其他标签。",
        ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    // Exit on the empty tag sends nothing either. Pushes and history are checked at once, with no
    // wait.
    main.findViewById(R.id.exit_view).performClick();
    assertTrue(stub.pushes().isEmpty());
    assertTrue(CastFlow.history().isEmpty());
  }

  @Test
  public void exitGoesSignedToChosenTvs() {
    PlusServiceStub stub = TestStub.get();
    MainActivity main = CastFlow.castTab(1);
    main.findViewById(R.id.exit_view).performClick();
    // Two pushes arrive, in the order d1 then d2. Each has type "exit" and the literal body
    // "content=exit", with no other keys.
    CastFlow.await(() -> stub.pushes().size() == 2);
    for (int i = 0; i < 2; i++) {
      assertEquals("d" + (i + 1), stub.pushes().get(i)[0]);
      assertEquals("exit", stub.pushes().get(i)[1]);
      assertEquals("content=exit", stub.pushes().get(i)[2]);
    }
  }
}
