package com.baidu.duer.smartmate.duerlink.data;

/**
 * Final outcome of a configuration flow, mostly delivered through ConfigHeadler.
 */
public interface PairConfigCallBack {
    /**
     * 配网回调
     */
    void onConfigSuccess();
    /**
     * 配网回调
     */
    void onConfigError(ConfigError error);
}
