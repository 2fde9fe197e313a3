/*
 * Single entry point for the three discovery transports: AP, BLE and LAN. It keeps the application
 * context and creates each transport's manager on the first start call for that transport, then
 * reuses it for later starts and stops. Stop calls for a transport that was never started do
 * nothing.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.Context;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public class DuerlinkDiscoveryManager {
    private Context mContext = null;
    private DuerlinkApDiscoveryManager mApManager = null;
    private DuerlinkBleDiscoveryManager mBleManager = null;
    private DuerlinkLanDiscoveryManager mLanManager = null;

    public DuerlinkDiscoveryManager(Context context) {
        // The managers keep this context for their whole life, and the AP manager registers a
        // receiver with it, so the application context is held rather than the caller's.
        mContext = context.getApplicationContext();
    }

    public void startApDiscovery(IDuerlinkApDiscoveryListener listener) {
        if (mApManager == null) {
            // Creating the AP manager also switches Wi-Fi on if it is off and registers its scan
            // receiver, even before discovery begins.
            mApManager = new DuerlinkApDiscoveryManager(mContext);
        }
        mApManager.startDiscovery(listener);
    }

    public void stopApDiscovery() {
        if (mApManager != null) {
            mApManager.stopDiscovery();
        }
    }

    public void startBleDiscovery(IDuerlinkBleDiscoveryListener listener) {
        if(mBleManager == null){
            mBleManager = new DuerlinkBleDiscoveryManager(mContext);
        }
        mBleManager.startDiscovery(listener);
    }

    public void stopBleDiscovery() {
        if(mBleManager != null){
            mBleManager.stopDiscovery();
        }
    }

    public void startLanDiscovery(IDuerlinkLanDiscoveryListener listener) {
        if(mLanManager == null){
            mLanManager = new DuerlinkLanDiscoveryManager(mContext);
        }
        mLanManager.startDiscovery(listener);
    }

    /**
     * The timeout is in milliseconds, and 0 means no limit, as in startDiscoveryWithTimeout.
     */
    public void startLanDiscovery(int timeout, IDuerlinkLanDiscoveryListener listener) {
        if(mLanManager == null){
            mLanManager = new DuerlinkLanDiscoveryManager(mContext);
        }
        mLanManager.startDiscoveryWithTimeout(timeout, listener);
    }

    public void stopLanDiscovery() {
        if(mLanManager != null){
            mLanManager.stopDiscovery();
        }
    }
}
