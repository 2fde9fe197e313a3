package com.baidu.duer.smartmate.protocol.dlp.bean.location;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * Location of the device (dlp.location Status); the coordinate system is WGS84, GCJ02 or BD09LL.
 */
public class LocationPayLoad extends Payload {
    private double latitude;
    private double longitude;
    @SerializedName("geo_coordinate_system")
    private String geoCoordinateSystem;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getGeoCoordinateSystem() {
        return geoCoordinateSystem;
    }
}
