/*
 * Hosts a WebView that loads a fixed local home page with JavaScript enabled and keeps all
 * navigation inside the view. The page gets a "venusNative" object whose getConfig returns JSON
 * with a fixed pid, the device id, the token and the active base URL. The values are returned only
 * while the most recently started page has the home page's scheme, host and port. onBackPressed
 * lets the host step back through web history before handling back itself.
 */
package com.baidu.spil.ai.assistant.infoflow;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;

import java.util.HashMap;

import org.json.JSONObject;

public class MusicFragment extends Fragment {

    private static final String HOME_URL = "http://localhost/media/venus_web_platform_app/index.html";

    private WebView webView;
    /**
     * Written by onPageStarted on the UI thread and read by getConfig on the JavaScript bridge
     * thread; volatile makes the latest write visible there.
     */
    private volatile String currentUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowUniversalAccessFromFileURLs(true);
        webView.addJavascriptInterface(new AndroidtoJs(), "venusNative");
        webView.loadUrl(HOME_URL);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("webview", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false; /* do not open external browser */
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
            }
        });

        return webView;
    }


    class AndroidtoJs {
        @JavascriptInterface
        public String getConfig() {
            // Pages from any other origin get null. Example: the same host on a different port is
            // rejected.
            if (!isHomeOrigin(currentUrl)) {
                return null;
            }

            HeaderInterceptor interceptor = HeaderInterceptor.getInstance();
            HashMap<String, String> config = new HashMap();
            config.put("pid", "8001");
            config.put("deviceId", interceptor.getHeaders().getDeviceId());
            config.put("authorization", interceptor.getHeaders().getToken());
            config.put("urlActive", CoreRetrofitCall.resolveBaseUrl());
            return new JSONObject(config).toString();
        }
    }


    private static boolean isHomeOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri home = Uri.parse(HOME_URL);
        // Scheme and host are compared case-insensitively and the port exactly. Uri.getPort gives
        // -1 when no port is written, so both URLs must omit it or give the same one.
        return home.getScheme().equalsIgnoreCase(uri.getScheme())
                && home.getHost().equalsIgnoreCase(uri.getHost())
                && home.getPort() == uri.getPort();
    }

    /**
     * Returns true when the back press was consumed by going back in web history.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
