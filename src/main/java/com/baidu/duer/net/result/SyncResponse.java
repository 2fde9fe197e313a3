package com.baidu.duer.net.result;

/**
 * Result of a synchronous request: the parsed object (or the raw body when there is no parser).
 */
public class SyncResponse<T> {
    private Object data;
    private boolean fromCache;

    public void setData(Object data) {
        this.data = data;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public T getResult() {
        return (T) data;
    }
}
