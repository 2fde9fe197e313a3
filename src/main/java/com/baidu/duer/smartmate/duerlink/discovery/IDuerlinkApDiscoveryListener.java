/*
 * Receives access-point devices one at a time as they are found, then the full list when discovery
 * completes, or an error if it fails.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;

import java.util.List;

@NotProguard
public interface IDuerlinkApDiscoveryListener {
    void onDiscovery(DuerApDevice device);

    void onDiscoveryComplete(List<DuerApDevice> devices);

    void onDiscoveryFail(DuerlinkApDiscoveryError error);
}
