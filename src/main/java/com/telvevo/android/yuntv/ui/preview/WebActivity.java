/*
 * Opens the decoded "content" entry of the launching intent as a URL in a WebView. initWebView
 * must run before loadUrl, because it assigns mWebView and installs the settings and the client;
 * loadUrl then loads mUrl. A load error shows a toast and blanks the page, and an SSL error
 * cancels the load.
 */
package com.telvevo.android.yuntv.ui.preview;

import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvevo.android.yuntv.R;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;

public class WebActivity extends BasePreviewActivity
{
    private WebView mWebView;
    private String mUrl;

    @Override
    public void onInit()
    {
        SerializableMap serializableMap = (SerializableMap) this.getIntent().getExtras().get("map");

        mUrl = EncoderUtil.decode(serializableMap.getMap().get("content").toString());

        initWebView();
        loadUrl();
    }

    // 初始化WEB
    private void initWebView()
    {
        mWebView = (WebView) this.findViewById(R.id.webview);
        WebSettings webSetting = mWebView.getSettings();

        // 启用 WebView 页面中的 JavaScript 功能
        webSetting.setJavaScriptEnabled(true);
        // 启用 WebView 的 DOM Storage 的API 功能
        webSetting.setDomStorageEnabled(true);
        // 应用缓存存放在应用的缓存目录
        webSetting.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // 允许 WebView 访问文件
        webSetting.setAllowFileAccess(true);
        // 启用应用缓存
        webSetting.setAppCacheEnabled(true);

        mWebView.setHorizontalScrollBarEnabled(false); //水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        mWebView.setScrollbarFadingEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, HTTP resources inside an HTTPS page are blocked; older versions keep
            // the platform default.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // For Android Version >= 5.0
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
            {
                doToast("网络连接失败，请稍后再试");
                // Replaces whatever the failed load left in the view with empty content after the
                // toast.
                view.loadData("", "", "");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error)
            {
                // Cancelling stops the load instead of continuing past the certificate error.
                handler.cancel();// 拒绝无效证书
            }
        });
    }

    // 加载URL
    private void loadUrl()
    {
        mWebView.loadUrl(mUrl);
    }
}
