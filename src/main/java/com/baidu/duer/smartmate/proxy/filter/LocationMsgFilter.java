/*
 * Turns a location payload into a LocationMessage and maps the coordinate-system text onto the
 * enum. A null payload gives null.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dlp.bean.location.LocationPayLoad;
import com.baidu.duer.smartmate.proxy.bean.LocationMessage;

public class LocationMsgFilter implements Filter {

    /**
     * An unknown or missing coordinate system is left null.
     */
    public static LocationMessage filter(LocationPayLoad payload) {
        if (payload == null) {
            return null;
        }
        LocationMessage.GeoCoordinateSystem system = null;
        // The comparison ignores case. A null system text never matches, so system stays null, and
        // an unknown text also leaves it null.
        for (LocationMessage.GeoCoordinateSystem s : LocationMessage.GeoCoordinateSystem.values()) {
            if (s.name().equalsIgnoreCase(payload.getGeoCoordinateSystem())) {
                system = s;
            }
        }
        return new LocationMessage(payload.getLatitude(), payload.getLongitude(), system);
    }
}
