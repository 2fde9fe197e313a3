package com.baidu.duer.view.webview;

/**
 * Answer to one bridge call: the data goes back to the caller on the other side.
 */
public interface CallBackFunction {
    void onCallBack(Object data);
}
