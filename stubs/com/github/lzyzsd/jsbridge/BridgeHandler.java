// Stand-in for the JsBridge library by lzyzsd (com.github.lzyzsd.jsbridge, not served by any
// registry): a native handler that a page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    /** data is what the page sent; function answers the page. */
    void handler(String data, CallBackFunction function);
}
