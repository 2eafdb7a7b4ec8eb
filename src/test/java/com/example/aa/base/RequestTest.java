/*
 * Drives the app's own request paths against a LocalProxy whose answer lambda sets the status and
 * body of each reply. The paths are a cast push from CastWebActivity, the about tab's update
 * check, and doPut and doPatch. The run helper installs the answer, fires the request, checks the
 * progress dialog while it shows, waits for it to close and returns any new toast. Each test
 * therefore checks how the app turns a status and body into a message. setUp stores a sid before
 * App.onCreate, so requests start logged in.
 */
package com.example.aa.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.aa.App;
import com.example.aa.LocalProxy;
import com.example.aa.util.SharedPreferencesUtil;
import com.example.aa.widget.CustomProgress;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.ui.cast.CastFlow;
import com.telvevo.android.yuntv.ui.cast.CastWebActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Requests of BaseCMActivity and BaseCMFragment as the app makes them, answered by a local proxy. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private LocalProxy proxy;

  @Before
  public void setUp() throws Exception {
    proxy = new LocalProxy();
    // The sid must be stored before onCreate runs, since the tests expect it as the third field of
    // each sent request.
    SharedPreferencesUtil.setSid(app, "sid-1");
    ((App) app).onCreate(); // loads the stored sid
  }

  @After
  public void tearDown() {
    proxy.stop();
  }

  /**
   * Walks every dialog shown so far and keeps the last CustomProgress in the list, or null if none
   * was shown.
   */
  private static CustomProgress progress() {
    CustomProgress found = null;
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d instanceof CustomProgress) found = (CustomProgress) d;
    }
    return found;
  }

  /** Runs one request: the progress dialog shows while it runs and hides after; returns the new toast. */
  private String run(int status, String body, Runnable request, String progressText) {
    proxy.answer = uri -> new Object[] {status, body};
    // Counting toasts before the request tells a new toast from one left by an earlier run; with
    // no new toast the helper returns null.
    int toasts = ShadowToast.shownToastCount();
    request.run();
    CustomProgress p = progress();
    assertTrue(p.isShowing());
    assertEquals(progressText, ((TextView) p.findViewById(R.id.message)).getText().toString());
    // The dialog closing marks the end of the request, so toasts are read only after it.
    CastFlow.await(() -> !p.isShowing());
    return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
  }

  @Test
  public void castPushShowsTheServerAnswer() throws Exception {
    SharedPreferencesUtil.setSharedPreferences(app, "ondeviceid", "tv-1");
    CastWebActivity act = Robolectric.buildActivity(CastWebActivity.class).setup().get();
    Runnable push = () -> act.doSendMessage(Type.TYPE_WEB, "http://a.example/");

    // Status 200 with an empty JSON object shows no toast.
    assertEquals(null, run(200, "{}", push, "投放中..."));
    // The recorded request holds the method, URL, sid and form body, in the order the asserts
    // below read them.
    String[] sent = proxy.last();
    assertEquals("POST", sent[0]);
    assertEquals("http://plus.service.example/api/v1/tv/push_message/", sent[1]);
    assertEquals("sid-1", sent[2]);
    // The body carries the device id stored under ondeviceid and the title for Type.TYPE_WEB.
    assertTrue(sent[3].contains("devices=tv-1") && sent[3].contains("title=web"));

    // A known 400 detail code maps to its message text, while an unknown code such as odd_code
    // comes back as the raw string.
    assertEquals("签名错误，请稍后再试。", run(400, "{\"detail\":\"invalid_sign\"}", push, "投放中..."));
    assertEquals("odd_code", run(400, "{\"detail\":\"odd_code\"}", push, "投放中..."));
    assertTrue(App.hasLogin());
    // A 403 shows the re-login toast, logs the user out and empties the stored sid.
    assertEquals("请重新登录", run(403, "{}", push, "投放中..."));
    assertFalse(App.hasLogin());
    assertEquals("", SharedPreferencesUtil.getSid(app));

    // After LocalProxy.none() the same push is expected to end in the network-failure toast
    // instead of a server answer.
    LocalProxy.none();
    assertEquals("网络连接失败，请稍后再试。", run(200, "{}", push, "投放中..."));
  }

  @Test
  public void aboutTabUpdateCheckParsesTheAnswer() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Runnable check = () -> main.findViewById(R.id.update_view).performClick();

    assertEquals("已经是最新版本", run(200, "{\"version\":0,\"force\":0,\"url\":\"\"}", check, "加载中..."));
    assertEquals("http://plus.service.example/api/v1/tv/update/?type=0", proxy.last()[1]);
    assertEquals("sid-1", proxy.last()[2]);
    assertEquals("缺少必填参数。", run(400, "{\"detail\":\"missing_field\"}", check, "加载中..."));
    // A 401 logs the user out just as a 403 does, so the next request goes out without a sid.
    assertEquals("请重新登录", run(401, "{}", check, "加载中..."));
    assertFalse(App.hasLogin());
    run(200, "{}", check, "加载中...");
    assertEquals(null, proxy.last()[2]); // logged out: no Authorization any more
  }

  @Test
  public void putAndPatchReachTheServer() throws Exception {
    CastWebActivity act = Robolectric.buildActivity(CastWebActivity.class).setup().get();
    Map<String, String> form = new HashMap<>();
    form.put("name", "tv");
    act.doPut("put", "http://plus.service.example/api/v1/tv/1/", form, Object.class);
    act.doPatch("patch", "http://plus.service.example/api/v1/tv/1/", form, Object.class);
    // The calls return before their requests finish, so the test waits until the proxy has
    // recorded two.
    CastFlow.await(() -> proxy.requests.size() == 2);
    for (String[] r : proxy.requests) {
      // Each recorded request, the doPatch one included, is expected to read PUT with the form
      // body name=tv.
      assertEquals("PUT name=tv", r[0] + " " + r[3]);
    }
  }
}
