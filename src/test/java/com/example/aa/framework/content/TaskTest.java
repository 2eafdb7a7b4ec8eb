/*
 * Exercises BaseTask through a small Text subclass that takes its Uri from the first execute
 * argument. Text parses a stream for the http URI and a file for the file URI. HttpTask is then
 * run with an explicit method and body. Last, BaseAdapterLoader's delivery and restart are
 * checked. The LocalProxy answers every http request with the same text, and proxy.last() shows
 * the method and body of the POST.
 */
package com.example.aa.framework.content;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.example.aa.LocalProxy;
import com.telvevo.android.yuntv.ui.cast.CastFlow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseTask over http and file URIs, HttpTask with its method and body, BaseAdapterLoader's rows. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

  static class Text extends BaseTask<String> {
    @Override
    protected void onGetParams(Object... params) {
      // Only params[0] is read, so the trailing 0 the test passes to execute plays no part here.
      mUri = (Uri) params[0];
    }

    @Override
    protected String onParse(InputStream in) throws IOException {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Override
    protected String onParse(File file) {
      try {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      } catch (IOException e) {
        return null;
      }
    }
  }

  static class Names extends BaseAdapterLoader<String> {
    Names(Context context) {
      super(context, Uri.parse("file:///names"));
    }

    @Override
    public List<String> loadInBackground() {
      // Each load returns a new mutable list, since the test later appends to the loader's rows.
      return new ArrayList<>(Arrays.asList("b", "a"));
    }

    @Override
    public void sort(List<String> list, int sort, boolean asc) {}
  }

  @Test
  public void tasksReadHttpAndFileUrisAndLoaderKeepsItsRows() throws Exception {
    LocalProxy proxy = new LocalProxy();
    proxy.answer = uri -> new Object[] {200, "从网络"};
    Context app = RuntimeEnvironment.getApplication();
    try {
      // get() blocks until the task finishes, and the http URI comes back as the proxy's text.
      assertEquals("从网络", new Text().execute(Uri.parse("http://plus.service.example/a"), 0).get());
      File file = new File(app.getCacheDir(), "t.txt");
      Files.write(file.toPath(), "本地".getBytes(StandardCharsets.UTF_8));
      // The same task class with a file URI reads the file written just above, not the network.
      assertEquals("本地", new Text().execute(Uri.fromFile(file), 0).get());

      HttpTask<String> post = new HttpTask<String>("POST", "http://plus.service.example/b",
          new com.google.api.client.http.ByteArrayContent("text/plain", "x=1".getBytes()), 0) {
        @Override
        protected String onParse(InputStream in) throws IOException {
          return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        @Override
        protected String onParse(File f) {
          return null;
        }
      };
      assertEquals("从网络", post.execute().get());
      // The proxy saw the POST method and the ByteArrayContent bytes as the body.
      assertEquals("POST x=1", proxy.last()[0] + " " + proxy.last()[3]);

      List<List<String>> delivered = new ArrayList<>();
      Names names = new Names(app);
      names.registerListener(0, (loader, data) -> delivered.add(data));
      names.startLoading();
      // Loading runs in the background, so the test waits for the first delivery.
      CastFlow.await(() -> delivered.size() == 1);
      // add appends to the kept rows, so two loaded rows plus c give a count of 3.
      names.add("c");
      assertEquals(3, names.getCount());
      names.stopLoading();
      names.startLoading(); // a restart hands back the kept rows without loading again
      CastFlow.await(() -> delivered.size() == 2);
      // The second delivery is b, a, c, with c coming from add and not from a new load.
      assertEquals(Arrays.asList("b", "a", "c"), delivered.get(1));
    } finally {
      proxy.stop();
    }
  }
}
