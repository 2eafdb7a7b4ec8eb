/*
 * Checks that the sid and user are kept in default SharedPreferences without their plain text, yet
 * read back intact. It also checks that the gesture password and portrait follow the user id, and
 * that clearUserData drops the login. A second test checks that ObjectMapper binds JSON keys to
 * same-named fields of a plain class.
 */
package com.example.aa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.example.aa.App;
import com.example.aa.model.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
  private final Context app = RuntimeEnvironment.getApplication();

  /**
   * Sets only the id and nickname, which are enough for the per-user checks.
   */
  private static User user(long id, String nickname) {
    User u = new User();
    u.id = id;
    u.nickname = nickname;
    return u;
  }

  /**
   * Reads the stored string directly, bypassing SharedPreferencesUtil, and a missing key gives an
   * empty string.
   */
  private String raw(String key) {
    return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
  }

  @Test
  public void sessionIsStoredEncryptedAndPerUser() {
    SharedPreferencesUtil.setSid(app, "sid-42");
    // The value under sd is present but never contains the sid as written, so it is stored in a
    // transformed form.
    assertFalse(raw("sd").isEmpty() || raw("sd").contains("sid-42"));
    assertEquals("sid-42", SharedPreferencesUtil.getSid(app));
    ((App) app).onCreate();
    assertTrue(App.hasLogin());
    assertEquals("sid-42", App.getUserSid());

    App.saveUserData(user(7, "小明"));
    assertFalse(raw("user").contains("小明"));
    User back = SharedPreferencesUtil.getUser(app);
    assertEquals(7, back.id);
    assertEquals("小明", back.nickname);

    SharedPreferencesUtil.setGesturePassword(app, "1478");
    App.savePortraitUrl("http://img.example/7.png");
    // Saving user 8 hides the gesture password and portrait set while user 7 was saved, and saving
    // user 7 again brings both back.
    App.saveUserData(user(8, "小红"));
    assertFalse(SharedPreferencesUtil.hasGesturePassword(app));
    assertEquals("", SharedPreferencesUtil.getPortrait(app));
    App.saveUserData(user(7, "小明"));
    assertEquals("1478", SharedPreferencesUtil.getGesturePassword(app));
    assertEquals("http://img.example/7.png", SharedPreferencesUtil.getPortrait(app));

    App.clearUserData();
    assertFalse(App.hasLogin());
    assertFalse(SharedPreferencesUtil.hasSid(app));
    assertNull(SharedPreferencesUtil.getUser(app));
  }

  /**
   * The fields cover string, int, long, boolean and double, while the JSON key other has no field
   * and is skipped.
   */
  public static class Model {
    String name;
    int count;
    long big;
    boolean on;
    double price;
  }

  @Test
  public void objectMapperBindsFieldsByName() {
    List<Model> list = ObjectMapper.bindModelList(
        "[{\"name\":\"电视\",\"count\":3,\"big\":12345678901,\"on\":true,\"price\":9.5,\"other\":1},{\"name\":\"b\"}]",
        Model.class);
    assertEquals(2, list.size());
    Model m = list.get(0);
    // 12345678901 exceeds the int range, so the long field shows a 64-bit read.
    assertEquals("电视 3 12345678901 true 9.5", m.name + " " + m.count + " " + m.big + " " + m.on + " " + m.price);
    assertEquals("b", list.get(1).name);
    // Text that is not JSON, and an object where a list is expected, both give null instead of
    // throwing.
    assertNull(ObjectMapper.bindModel("not json", Model.class));
    assertNull(ObjectMapper.bindModelList("{}", Model.class));
  }
}
