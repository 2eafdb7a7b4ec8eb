/*
 * Shows a cast link in a full-screen WebView and lets the user send the page it currently shows to
 * the receivers. onInit reads the address, either from the decoded content field of a message
 * extra or from a plain url extra, then initWebView sizes and configures the view and loadUrl
 * opens it. Pages whose address contains one of the listed host keywords get a portrait 16:9 frame
 * and all others fill the screen; the same sizing runs again for each link followed inside the
 * page. Pausing blanks the page, and Back walks the WebView history.
 */
package com.telvevo.android.yuntv.ui.cast;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Type;
import com.example.aa.util.EncoderUtil;
import com.example.aa.util.UrlUtil;
import com.github.clans.fab.FloatingActionButton;

public class CastLiveDetailActivity extends BaseCastActivity {
    private FloatingActionButton mFloatingBtn;
    private WebView mWebView;
    private String mUrl;
    private int mScreenWidth;
    private int mScreenHeight;
    private ImageView backImv;

    /**
     * Host fragments that isInWhiteList matches as plain substrings anywhere in a URL; a match
     * switches the WebView to the narrow portrait frame.
     */
    private String[] mWhiteListUrlKeywords = {
            "mlive.inke.cn",
            "mlive8.inke.cn",
            "h.huajiao.com",
            "star.longzhu.com",
            "yizhibo.com"
    };

    @Override
    public void onInit() {
        super.onInit();

        supportFullScreen = true;
        // Both sizes are read once here, in pixels of the default display, and reused for every
        // later resize, so a later rotation does not change them.
        mScreenWidth = getScreenWidth();
        mScreenHeight = getScreenHeight();

        // A non-empty message extra wins over the url extra; it is decoded, parsed into fields,
        // and its content field is decoded a second time to give the address.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("message"))){
            mUrl = EncoderUtil.decode(UrlUtil.contentParse(EncoderUtil.decode(getIntent().getStringExtra("message"))).get("content"));
        }else{
            mUrl = getIntent().getStringExtra("url");
        }


        mFloatingBtn = (FloatingActionButton) findViewById(R.id.floating_btn);
        mFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the address the WebView shows now, which can differ from mUrl after
                // in-page navigation.
                doSendMessage(Type.TYPE_LIVE,mWebView.getUrl());
            }
        });

        backImv = (ImageView)findViewById(R.id.back_view);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initWebView();
        loadUrl();
    }

    private int getScreenWidth(){
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }
    private int getScreenHeight(){
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight() ;
    }

    /**
     * Returns true at the first keyword found as a substring; a URL containing none of them gives
     * false.
     */
    private boolean isInWhiteList(String url) {
        boolean isInWhiteList = false;
        for (String s : mWhiteListUrlKeywords) {
            if (url.indexOf(s) != -1) {
                isInWhiteList = true;
                break;
            }
        }
        return isInWhiteList;
    }

    private void initWebView(){
        mWebView = (WebView) findViewById(R.id.webview);

        // Only http and https addresses are resized here, and loadUrl applies the same test, so
        // any other scheme leaves the layout alone and loads nothing.
        if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
            if (isInWhiteList(mUrl)) { //直播网站
                //视频宽高比 : 16:9 竖屏
                ViewGroup.LayoutParams params =  mWebView.getLayoutParams();
                // Keeps a 9:16 portrait frame at full height, e.g. a 1920 px tall screen gives
                // 1920 * 9 / 16 = 1080 px width; integer division drops any fraction.
                params.width = mScreenHeight * 9 / 16;
                params.height =mScreenHeight;
                mWebView.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params =  mWebView.getLayoutParams();
                params.width = mScreenWidth;
                params.height = mScreenHeight;
                mWebView.setLayoutParams(params);
            }

        }

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());//设置  Application Caches 缓存目录
        webSetting.setAllowFileAccess(false);
        webSetting.setAppCacheEnabled(true);//可以读取本地缓存
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollbarFadingEnabled(false);

        // From API 21 a secure page is not allowed to load plain-http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error a toast is shown and the view is cleared with empty data, so
                // no error page stays on screen.
                doToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                view.loadData("", "", "");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on every certificate error, so such pages never show.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning true keeps every key event from being processed by the page itself.
                return true;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links opened from the page are loaded here after the same frame sizing as at
                // start; links with other schemes are dropped, because true is returned in every
                // case.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (isInWhiteList(url)) { //直播网站
                        ViewGroup.LayoutParams params =  mWebView.getLayoutParams();
                        params.width = mScreenHeight * 9 / 16;
                        params.height =mScreenHeight;
                        mWebView.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params =  mWebView.getLayoutParams();
                        params.width = mScreenWidth;
                        params.height = mScreenHeight;
                        mWebView.setLayoutParams(params);
                    }

                    view.loadUrl(url);
                }

                return true;
            }
        });
    }

    private void loadUrl() {
        if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loading empty data unloads the page, which stops its playback; nothing in this class
        // loads mUrl again afterwards.
        mWebView.loadData("","","");
    }

    //网页回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press is always consumed to go back in page history, even when there is
        // none, so the activity closes through the back image; repeats of a held key fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
