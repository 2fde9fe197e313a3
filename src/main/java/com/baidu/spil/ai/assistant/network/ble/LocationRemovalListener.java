/*
 * Location listener that unregisters itself from locationManager on the first callback of any kind
 * and logs which callback it was, so each registration delivers at most one event.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.baidu.spil.ai.assistant.util.LogUtil;

class LocationRemovalListener implements LocationListener {
    /**
     * Must be assigned before the listener is registered, because every callback calls
     * removeUpdates on it.
     */
    android.location.LocationManager locationManager;

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.logDebug("LocationManager","onLocationChanged");
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        LogUtil.logDebug("LocationManager","onStatusChanged");
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderEnabled(String s) {
        LogUtil.logDebug("LocationManager","onProviderEnabled");
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String s) {
        LogUtil.logDebug("LocationManager","onProviderDisabled");
        locationManager.removeUpdates(this);
    }
}
