/*
 * Runs both list base classes, BaseCMListFragment and BaseListFragment, against a local proxy that
 * serves pages of a fake list. setUp makes the proxy answer each page URL with up to ten rows out
 * of total. check waits for the first page, scrolls to pull in pages two and three, refreshes back
 * to page one, and finally refreshes with total at zero so the empty view shows. The test runs
 * check on one fragment, then swaps in the other in the same activity.
 */
package com.example.aa.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.aa.LocalProxy;
import com.example.aa.framework.content.HttpLoader;
import com.example.aa.framework.widget.PaginationAdapter;
import com.example.aa.model.ListModel;
import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.ui.cast.CastFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The paged lists fed by HttpLoader: 10 rows a page, next page on drawing the last row, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {
  private LocalProxy proxy;
  /**
   * The proxy's server thread reads this on each request, which is why it is volatile; check sets
   * it to 0, so it has to be reset between runs.
   */
  private volatile int total = 25;

  public static class Page extends ListModel<String> {}

  public static class HostActivity extends BaseCMActivity {}

  static View listView(ViewGroup parent) {
    SwipeRefreshLayout swipe = new SwipeRefreshLayout(parent.getContext());
    swipe.setId(R.id.swipe_refresh);
    FrameLayout frame = new FrameLayout(parent.getContext());
    ListView list = new ListView(parent.getContext());
    list.setId(android.R.id.list);
    TextView empty = new TextView(parent.getContext());
    empty.setId(android.R.id.empty);
    empty.setVisibility(View.GONE);
    frame.addView(list);
    frame.addView(empty);
    swipe.addView(frame);
    return swipe;
  }

  static View row(ViewGroup parent) {
    TextView row = new TextView(parent.getContext());
    // Each row is 2000 pixels tall, so only one fits on screen and setSelection controls which
    // rows get drawn.
    row.setHeight(2000);
    return row;
  }

  static String url(int page) {
    return "http://plus.service.example/api/v1/rows/?page=" + page;
  }

  public static class CMRows extends BaseCMListFragment<String> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      return listView(container);
    }

    @Override
    public Loader<ListModel<String>> onCreateLoader(int id, Bundle args) {
      // The page number is read from the adapter each time a loader is created.
      return new HttpLoader<ListModel<String>>(getActivity(), url(mAdapter.getPage()), Page.class);
    }

    @Override
    protected View onGetItemView(String data, int position, View convertView, ViewGroup parent) {
      return row(parent);
    }

    @Override
    protected void onItemClicked(String data) {}
  }

  public static class Rows extends BaseListFragment<String, Page> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      return listView(container);
    }

    @Override
    public Loader<Page> onCreateLoader(int id, Bundle args) {
      return new HttpLoader<Page>(getActivity(), url(mAdapter.getPage()), Page.class);
    }

    @Override
    protected View onGetItemView(String data, int position, View convertView, ViewGroup parent) {
      return row(parent);
    }

    @Override
    protected void onItemClicked(String data) {}
  }

  @Before
  public void setUp() throws Exception {
    proxy = new LocalProxy();
    proxy.answer = uri -> {
      Matcher m = Pattern.compile("page=(\\d+)").matcher(uri);
      m.find();
      int page = Integer.parseInt(m.group(1));
      StringBuilder rows = new StringBuilder();
      // Page p holds rows (p-1)*10 up to total: with total 25, page 3 gives r20 to r24 and page 4
      // gives nothing.
      for (int i = (page - 1) * 10; i < Math.min(page * 10, total); i++) {
        rows.append(rows.length() == 0 ? "" : ",").append("\"r").append(i).append('"');
      }
      // For page 1 the answer is {"count":25,"results":["r0",…,"r9"]}.
      return new Object[] {200, "{\"count\":" + total + ",\"results\":[" + rows + "]}"};
    };
  }

  @After
  public void tearDown() {
    proxy.stop();
  }

  private static List<String> rows(android.widget.ArrayAdapter<String> adapter) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i));
    return rows;
  }

  @Test
  public void pagesLoadOnTheLastRowAndRefreshStartsOver() throws Exception {
    HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    CMRows cm = new CMRows();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cm).commitNow();
    check(cm, () -> cm.mAdapter, cm.mList, cm.mSwipeRefresh);
    // check left total at 0, so it is set back before the second fragment loads.
    total = 25;
    Rows plain = new Rows();
    host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, plain).commitNow();
    check(plain, () -> plain.mAdapter, plain.mList, plain.mSwipeRefresh);
  }

  private void check(Fragment f, Supplier<PaginationAdapter<String>> adapter, ListView list, SwipeRefreshLayout swipe) {
    CastFlow.await(() -> adapter.get().getCount() == 10);
    // This counts the requests made before page 1, so the later count only sees this fragment's
    // loads: page 1 is the last request so far.
    int sent = proxy.requests.size() - 1;
    adapter.get().getView(9, null, list); // the last row is drawn
    // Drawing the last row twice must not send page 2 twice; the request count below checks this.
    adapter.get().getView(9, null, list); // and drawn again before page 2 has arrived
    CastFlow.await(() -> adapter.get().getCount() > 10);
    assertEquals("r10", adapter.get().getItem(10));
    // Jumping to the new last row draws it and asks for page 3, which brings the count to 25.
    list.setSelection(adapter.get().getCount() - 1);
    CastFlow.await(() -> adapter.get().getCount() == 25);
    list.setSelection(24);
    CastFlow.await(() -> list.getLastVisiblePosition() == 24);
    // Exactly pages 1, 2 and 3 were requested: once the count is reached, showing row 24 asks for
    // no page 4.
    assertEquals(sent + 3, proxy.requests.size()); // no page 4
    assertTrue(proxy.last()[1].endsWith("page=3"));

    list.setSelection(0); // pulled down at the top of the list
    CastFlow.await(() -> list.getLastVisiblePosition() == 0);
    // The refresh listener is read from SwipeRefreshLayout's private field and called the way a
    // pull gesture would call it.
    SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
    refresh.onRefresh();
    CastFlow.await(() -> adapter.get().getCount() == 10);
    // Refreshing drops the old rows and loads page 1 again instead of appending it.
    assertEquals(Arrays.asList("r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9"), rows(adapter.get()));
    assertFalse(swipe.isRefreshing());

    View empty = f.getView().findViewById(android.R.id.empty);
    assertEquals(View.GONE, empty.getVisibility());
    // With total 0 the reply has count 0 and no results, which leaves the list empty and shows the
    // empty view.
    total = 0;
    refresh.onRefresh();
    CastFlow.await(() -> adapter.get().getCount() == 0);
    assertEquals(View.VISIBLE, empty.getVisibility());
  }
}
