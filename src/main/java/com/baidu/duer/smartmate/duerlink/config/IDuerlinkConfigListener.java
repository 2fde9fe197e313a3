/*
 * Callbacks of a Wi-Fi configuration: each reached DuerlinkConfigState, the configured DuerDevice
 * on success, or the DuerlinkError on failure.
 */
package com.baidu.duer.smartmate.duerlink.config;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

@NotProguard
public interface IDuerlinkConfigListener {
    void onStateChanged(DuerlinkConfigState state);

    void onSuccess(DuerDevice device);

    void onFail(DuerlinkError error);
}
