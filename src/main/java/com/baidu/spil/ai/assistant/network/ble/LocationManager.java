/*
 * Reports, through one shared instance, whether either the GPS or the network location provider is
 * switched on. Each check queries the platform location service again and keeps no state between
 * calls.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.baidu.spil.ai.assistant.util.LogUtil;

public class LocationManager {

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Returns the instance that is created eagerly when the class loads.
     */
    public static LocationManager getInstance() {
        return instance;
    }

    private static LocationManager instance = new LocationManager();
    /**
     * Needs a Context only to reach the system location service.
     */
    public boolean isLocationEnabled(Context context) {
        android.location.LocationManager mLocationManager = (android.location.LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Get available location services
        boolean isGPSProvider = mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean isNetworkProvider = mLocationManager
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        LogUtil.logDebug("LocationManager", "isGPSProvider" + isGPSProvider + "-isNetworkProvider" + isNetworkProvider);

        // True when at least one provider is on; for example, GPS off with network on gives true.
        boolean result = isNetworkProvider || isGPSProvider;

        LogUtil.logDebug("LocationManager", "result = " + result);
        return result;
    }
}
