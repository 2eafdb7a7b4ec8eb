package com.telvevo.android.yuntv.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvevo.android.yuntv.model.Relation;
import com.telvevo.android.yuntv.model.Tv;
import com.telvevo.android.yuntv.model.TvTag;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test data through the app's DataHelper: TVs as a scan stores them, tags as the tags tab adds them. */
public class TvDb {

  /** Seeds 全部电视 (as the app's first start does), then adds the tags in order. */
  public static void tags(String... names) {
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    db.getTagList();
    for (String name : names) {
      TvTag tag = new TvTag();
      tag.setName(name);
      db.saveTagInfo(tag);
    }
    db.close();
  }

  /** A scanned TV, linked to 全部电视 and to the given tags. */
  public static void tv(String deviceid, String name, String nick, long time, String... tags) {
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    Tv tv = new Tv();
    tv.setDeviceid(deviceid);
    tv.setName(name);
    tv.setNick(nick);
    tv.setTime("" + time);
    tv.setStatus("1");
    db.saveTvInfo(tv);
    db.saveRelationInfo(deviceid, "全部电视");
    for (String tag : tags) {
      db.saveRelationInfo(deviceid, tag);
    }
    db.close();
  }

  /** "deviceid>tagname" for every stored link, in storage order. */
  public static List<String> links() {
    DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
    List<String> links = new ArrayList<String>();
    for (Relation r : db.getRelationList()) {
      links.add(r.getDeviceid() + ">" + r.getName());
    }
    db.close();
    return links;
  }

  /** The Button with this text under root (the layouts' onClick buttons have no id). */
  public static Button button(View root, String text) {
    if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
      return (Button) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        Button b = button(((ViewGroup) root).getChildAt(i), text);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }
}
