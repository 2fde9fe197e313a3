/*
 * Receives devices found on the local network one at a time, then the full list on completion, or
 * a DuerlinkError if discovery fails.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.List;

@NotProguard
public interface IDuerlinkLanDiscoveryListener {
    void onDiscovery(DuerDevice device);

    void onDiscoveryComplete(List<DuerDevice> devices);

    void onDiscoveryFail(DuerlinkError error);
}
