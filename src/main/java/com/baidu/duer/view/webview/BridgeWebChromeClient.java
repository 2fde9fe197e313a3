/*
 * Passes WebView page progress and title changes to an optional callback. The default
 * WebChromeClient handling runs first; with a null callback, the class acts like a plain
 * WebChromeClient.
 */
package com.baidu.duer.view.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes page progress and title to a callback.
 */
public class BridgeWebChromeClient extends WebChromeClient {

    /**
     * Called on the WebView's client callbacks with the raw progress value and the page title.
     */
    public interface onProgressChangedCallBack {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(String title);
    }

    private final onProgressChangedCallBack callBack;

    public BridgeWebChromeClient(onProgressChangedCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (callBack != null) {
            callBack.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (callBack != null) {
            callBack.onReceivedTitle(title);
        }
    }
}
