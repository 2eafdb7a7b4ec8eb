package com.telvevo.android.yuntv.ui.cast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.TabHost;

import com.example.aa.util.UrlUtil;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.TestStub;
import com.telvevo.android.yuntv.model.Cast;
import com.telvevo.android.yuntv.ui.MainActivity;
import com.telvevo.android.yuntv.util.DataHelper;
import com.telvevo.android.yuntv.util.TvDb;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the cast tests share: the user's TVs and chosen tag, the cast tab, opening screens, waiting. */
public class CastFlow {

  /**
   * TVs d1, d2 in 会议室 and d3 only in 全部电视; tags 全部电视, 会议室, 空标签; the tag at tagIndex chosen; the
   * main screen on its cast tab, the stub's record emptied.
   */
  public static MainActivity castTab(int tagIndex) {
    TestStub.get().pushes().clear();
    TvDb.tags("会议室", "空标签");
    TvDb.tv("d1", "TV-A", "前台", 1L, "会议室");
    TvDb.tv("d2", "TV-B", "大厅", 2L, "会议室");
    TvDb.tv("d3", "TV-C", "仓库", 3L);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("tagindex", "" + tagIndex).commit();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
    idle();
    return main;
  }

  /** Taps the view and brings up the Activity it starts. */
  public static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
    from.findViewById(viewId).performClick();
    return next(from, cls);
  }

  public static <T extends Activity> T next(Activity from, Class<T> cls) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
    idle();
    return activity;
  }

  /** Picks the toolbar menu item, checking its title. */
  public static void menu(Activity activity, int id, String title) {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.navigation_bar);
    assertEquals(title, toolbar.getMenu().findItem(id).getTitle().toString());
    toolbar.getMenu().performIdentifierAction(id, 0);
  }

  /** The body a TV receives, "content=…&key=value", as a map (values as sent). */
  public static Map<String, String> body(String[] push) {
    return UrlUtil.contentParse(push[2]);
  }

  /** The stored cast history, newest first. */
  public static List<Cast> history() {
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    List<Cast> casts = db.getCastList();
    db.close();
    return casts;
  }

  /** Runs the main looper until done (the app's requests run on background threads), at most 10 s. */
  public static void await(BooleanSupplier done) {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      idle();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    idle();
    if (!done.getAsBoolean()) {
      throw new AssertionError("timed out");
    }
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
