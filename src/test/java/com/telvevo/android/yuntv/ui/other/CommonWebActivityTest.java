/*
 * Robolectric tests of the shared web page screen. It loads the "url" extra only for web and file
 * addresses, and shows the page title in the toolbar. Its back icon steps back through page
 * history before it closes. JavaScript alerts become the app's own dialog, and a failed load shows
 * a network toast.
 */
package com.telvevo.android.yuntv.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.ui.cast.CastFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

  @Test
  public void loadsWebAndFileAddressesOnlyTakesThePageTitleAndStepsBackInItsHistory() {
    // An ftp address is never loaded, so no URL is recorded. A file address is loaded as given.
    assertNull(web("ftp://files.example/x").getLastLoadedUrl());
    assertEquals("file:///android_asset/x.html", web("file:///android_asset/x.html").getLastLoadedUrl());

    CommonWebActivity activity = start("https://www.app-site.example/tv/help/");
    WebView view = (WebView) activity.findViewById(R.id.common_webview);
    ShadowWebView web = shadowOf(view);
    assertEquals("https://www.app-site.example/tv/help/", web.getLastLoadedUrl());
    // Mixed content is set to never allowed on the web view.
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
    // A title the page reports is copied into the toolbar title.
    web.getWebChromeClient().onReceivedTitle(view, "帮助");
    assertEquals("帮助", ((TextView) activity.findViewById(R.id.navigation_bar_title)).getText().toString());

    // With two history entries, the first tap goes back inside the web view and the screen stays
    // open. The second tap finds no earlier page and finishes the screen.
    web.pushEntryToHistory("https://www.app-site.example/tv/help/");
    web.pushEntryToHistory("https://www.app-site.example/tv/help/2");
    View back = back((Toolbar) activity.findViewById(R.id.navigation_bar));
    back.performClick();
    assertEquals(1, web.getGoBackInvocations());
    assertFalse(activity.isFinishing());
    back.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void jsAlertShowsAsTheAppsAlertAndAFailedLoadSaysSo() {
    CommonWebActivity activity = start("http://www.app-site.example/tv/qa/");
    WebView view = (WebView) activity.findViewById(R.id.common_webview);
    // The JsResult gets a receiver that does nothing, so the test only checks the dialog.
    // onJsAlert returning true means the screen handled the alert itself.
    JsResult result = new JsResult(r -> { });
    assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "http://www.app-site.example/tv/qa/", "已保存", result));
    TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertEquals("已保存", message.getText().toString());

    // A host lookup error shows the network failure toast.
    shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", "http://www.app-site.example/tv/qa/");
    assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
  }

  private static CommonWebActivity start(String url) {
    CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class,
        new Intent().putExtra("url", url)).setup().get();
    // Idling runs the load and other work the screen posted on creation before anything is
    // checked.
    CastFlow.idle();
    return activity;
  }

  private static View back(Toolbar bar) {
    // The toolbar's navigation icon is its ImageButton child. The helper fails if the toolbar has
    // none.
    for (int i = 0; i < bar.getChildCount(); i++) {
      if (bar.getChildAt(i) instanceof ImageButton) {
        return bar.getChildAt(i);
      }
    }
    throw new AssertionError("no back icon");
  }

  private static ShadowWebView web(String url) {
    return shadowOf((WebView) start(url).findViewById(R.id.common_webview));
  }
}
