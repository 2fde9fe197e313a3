package com.baidu.duer.net.result;

/**
 * Result of one request. Every request gets doBefore, then doSuccess or doError, then doAfter,
 * all on the main thread. requestCode is the one the request was built with.
 */
public abstract class NetResultCallBack<T> {

    public void doBefore(int requestCode) {
    }

    /**
     * @param fromCache true when the result was read from the response cache
     */
    public abstract void doSuccess(int requestCode, boolean fromCache, T result);

    /**
     * @param errorCode the server's status code, or an ErrorResult code
     */
    public abstract void doError(int requestCode, int errorCode, String errorMsg);

    public void doAfter(int requestCode) {
    }

    /**
     * Time the response arrived, in milliseconds since the epoch.
     */
    public void arrivedResponseTime(long millis) {
    }

    /**
     * Upload progress, 0 to 100.
     */
    public void doProgress(int requestCode, int progress) {
    }
}
