/*
 * Shows a web page in a WebView, taking its URL, title and zoom choice from intent extras. onInit
 * reads the extras, sets up the WebView and its clients, calls the onInitInfo hook, sets the title
 * and then loads the URL. onPostCreate replaces the navigation button handler so that, depending
 * on mBackIconType, it steps back through the web history or closes. While pages load, the clients
 * drive the progress indicator, swap in page titles, show JS alerts as app dialogs and close the
 * screen when the page calls window.close().
 */
package com.telvevo.android.yuntv.ui.other;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvevo.android.yuntv.R;
import com.example.aa.base.BaseCMActivity;
import com.example.aa.util.LogUtil;

public class CommonWebActivity extends BaseCMActivity {

    protected String mUrl;
    protected WebView mWebView;
    /**
     * Stays a single space when no "title" extra is given, so a title is still set.
     */
    protected String mTitle = " ";
    /**
     * A subclass can set this to false to keep zoom off; the "zoom" extra is read only while it is
     * true.
     */
    protected boolean mSupportZoom = true;

    @Override
    public void onInit() {
        String iUrl = this.getIntent().getStringExtra("url");
        if (iUrl != null) {
            mUrl = iUrl;
        }
        String iTitle = this.getIntent().getStringExtra("title");
        if (iTitle != null) {
            mTitle = iTitle;
        }
        if (mSupportZoom) {
            // Defaults to true, so zoom stays on unless the caller passes zoom=false.
            mSupportZoom = getIntent().getBooleanExtra("zoom", true);
        }
        initWebView();
        // Hook for subclasses; it runs after the WebView exists but before the title is set and
        // the URL loads, so it can change mTitle or mUrl.
        onInitInfo();
        if (mTitle != null) {
            this.doSetTitle(mTitle);
        }
        // 加载URL
        if (mUrl != null && (mUrl.startsWith("http://") || mUrl.startsWith("https://") || mUrl.startsWith("file://"))) {
            LogUtil.d("load url = " + mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * BaseCMActivity.onCreate sets its own close listener after onInit, so the web back listener
     * is set here, once onCreate is done.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Screens without a navigation bar keep the base class behaviour.
        if (getNavigationBar() != null) {
            getNavigationBar().setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // 1: step back in the web history first, 2: close directly
                            if (mBackIconType == BACK_ICON_TYPE_BACK) {
                                if (mWebView.canGoBack()) {
                                    mWebView.goBack();
                                } else {
                                    CommonWebActivity.this.finish();
                                }
                            } else if (mBackIconType == BACK_ICON_TYPE_CLOSE) {
                                CommonWebActivity.this.finish();
                            }
                        }
                    });
        }
    }

    protected void onInitInfo() {
    }

    private void initWebView() {

        mWebView = (WebView) findViewById(R.id.common_webview);
        WebSettings webSetting = mWebView.getSettings();
        // The one flag drives zoom support, the built-in zoom controls and the wide viewport
        // together, so zoom=false turns all three off.
        webSetting.setSupportZoom(mSupportZoom);
        webSetting.setBuiltInZoomControls(mSupportZoom);
        webSetting.setUseWideViewPort(mSupportZoom);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCachePath(getApplicationContext().getCacheDir()
                .getAbsolutePath());
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        // 不显示滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollbarFadingEnabled(false);
        // Mixed content mode exists only from Lollipop on; here an https page is not allowed to
        // load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                // Every link opens in this WebView rather than being handed to another app.
                view.loadUrl(uri);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                doToast("网络连接失败，请稍后再试");
                // Replaces the WebView's own error page with an empty one after the toast.
                view.loadData("", "", "");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling stops the load on any certificate error, so such pages are never
                // shown.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                doShowProgress();
                // 最长10秒进度推出
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doHideProgress();
                    }
                }, 10000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                doHideProgress();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            /**
             * 监听网页标题，动态更换页面头
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only non-empty titles shorter than 50 characters replace the title bar text.
                if (!TextUtils.isEmpty(title) && title.length() < 50) {
                    doSetTitle(title);
                }
            }

            /**
             * 监听JS命令
             */
            @Override
            public void onCloseWindow(WebView window) {
                LogUtil.d("js:window.close()");
                finish();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                doAlert("提示", message, null);
                // The alert is cancelled at once instead of waiting for the app dialog, and
                // returning true keeps the WebView from showing its own alert.
                result.cancel();
                return true;
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Consuming the long press stops the WebView's default long-press handling.
                return true;
            }
        });
    }

    /**
     * Prefixes the given HTML with a viewport tag at scale 1.0 and CSS that stretches images to
     * full width and sets paragraph font, margins and line height; the data is appended as given.
     */
    public String transformLoadData(String data) {
        return "<meta name='viewport' content='initial-scale=1.0' />"
                + "<style>img{display:block;border:0;max-width:100%;width:100%;text-align:center;vertical-align:middle;margin:-5px auto;}"
                + "p{font-family:sans-serif;margin:0 3px 20px 3px;line-height:24px;}</style>" + data;
    }

}
