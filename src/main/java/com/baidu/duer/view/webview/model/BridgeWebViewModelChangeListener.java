package com.baidu.duer.view.webview.model;

/**
 * Marks a web view that page models may observe.
 */
public interface BridgeWebViewModelChangeListener {
}
