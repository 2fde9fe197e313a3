/*
 * Opens the address passed in the "url" intent extra in a WebView with JavaScript enabled. A
 * timestamp is appended so each load uses a fresh address. The page's own title fills the title
 * bar. The HintView overlays loading and error states, and its retry reloads the WebView.
 * Statistics record the page under its title once one arrives, and otherwise use plain resume and
 * pause events. The loadFailed flag links the error callbacks to onPageFinished so that an error
 * hint stays on screen.
 */
package com.baidu.spil.ai.assistant.infoflow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.view.HintView;

/**
 *    该页面打开url
 */
public class WebActivity extends BaseActivity {
    public static final String INTENT_TITLE_KEY = "title";
    public static final String INTENT_URL_KEY = "url";

    private HintView hintView;
    private WebView webView;

    private String title;
    /**
     * True only after onPageStart was sent with a title, so onPause ends the same kind of event it
     * started.
     */
    private boolean pageTracked = false;
    private String url;
    /**
     * Set by the error callbacks, then read and cleared in onPageFinished.
     */
    private boolean loadFailed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initViews();
        loadPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(pageTracked){
            StatService.onPageEnd(this, title);
        }else {
            StatService.onPause(this);
        }
        // Cleared on every pause, so the next pause sends a title end only if another title
        // arrived in between.
        pageTracked = false;
    }

    private void initViews() {
        hintView = (HintView) findViewById(R.id.hint_view);
        webView = (WebView) findViewById(R.id.web_view);
        ImageView backImageView = (ImageView) findViewById(R.id.title_choose_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("WebActivity", "backImageView onclick ");
                // The back button finishes with RESULT_OK.
                WebActivity.this.setResult(Activity.RESULT_OK);
                WebActivity.this.finish();
            }
        });
        // The title stays empty until onReceivedTitle supplies the page title.
        setTitleText("");
    }

    /**
     * Expects a non-null url. Any "#" fragment is cut off first and added back at the end, so the
     * parameter lands in the query. For example, "U?a=1#top" becomes "U?a=1&_t=<millis>#top".
     */
    private static String appendTimestamp(String url) {
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String separator = url.indexOf('?') >= 0 ? "&_t=" : "?&_t=";
        return url + separator + System.currentTimeMillis() + fragment;
    }

    private void loadPage() {
        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra(INTENT_URL_KEY);
            // With a null or empty url the method returns before settings or clients are set up.
            if (TextUtils.isEmpty(url))
                return;
            LogUtil.e("WebActivity", "url = " + url);
            webView.getSettings().setJavaScriptEnabled(true);
            // The millisecond timestamp makes every load a distinct address. For example, url U
            // without a query is loaded as U?&_t=<current millis>, and U?a=1 as U?a=1&_t=<millis>.
            webView.loadUrl(appendTimestamp(url));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    LogUtil.d("WebActivity", "title = " + title);
                    // Without a title, only a generic resume event is sent and pageTracked stays
                    // false.
                    if (!TextUtils.isEmpty(title)) {
                        setTitleText(title);
                        WebActivity.this.title = title;
                        pageTracked = true;
                        StatService.onPageStart(WebActivity.this, title);
                    }else {
                        StatService.onResume(WebActivity.this);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtil.d("WebActivity","onPageStarted");
                    hintView.showLoading(WebActivity.this);
                    hintView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    LogUtil.d("WebActivity","shouldOverrideUrlLoading");
                    // Every link opens in this same WebView rather than another app. Returning
                    // true means the default handling is skipped.
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    LogUtil.d("WebActivity","onReceivedError");
                    loadFailed = true;
                    //页面加载失败
                    hintView.showNetworkError(WebActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webView.reload();
                        }
                    });
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    LogUtil.d("WebActivity","onReceivedHttpError");
                    // HTTP errors on images, scripts and other subresources are ignored; only a
                    // main-frame failure shows the error hint.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    loadFailed = true;
                    hintView.showNetworkError(WebActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webView.reload();
                        }
                    });
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtil.d("WebActivity","onPageFinished");
                    // onPageFinished still fires after a failure, and the flag keeps the error
                    // hint visible. Resetting it afterwards lets a retry via reload start clean.
                    if (!loadFailed) {
                        hintView.setVisibility(View.GONE);
                    }
                    loadFailed = false;
                }
            });
        }
    }
}
