/*
 * Adds null-checked history navigation on top of WebBaseFragment, so CommonWebActivity can call
 * canGoBack and goBack even after onDestroy has cleared the web view, getting false or doing
 * nothing.
 */
package com.baidu.duer.smartmate.web.ui;

public abstract class WebViewFragment extends WebBaseFragment {

    public boolean canGoBack() {
        return getWebView() == null ? false : getWebView().canGoBack();
    }

    public void goBack() {
        if (getWebView() != null) {
            getWebView().goBack();
        }
    }

}
