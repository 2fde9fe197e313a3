/*
 * Failure kinds passed to PairConfigCallBack.onConfigError when a pairing flow fails.
 */
package com.baidu.duer.smartmate.duerlink.data;

public enum ConfigError {
    bindFail, configParamFail, accountTransferFail, occupied
}
