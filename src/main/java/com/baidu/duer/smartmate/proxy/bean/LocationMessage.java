/*
 * Immutable location: latitude, longitude and the coordinate system they are expressed in, all
 * fixed at construction.
 */
package com.baidu.duer.smartmate.proxy.bean;

/**
 * Location of the speaker.
 */
public class LocationMessage {
    /**
     * Coordinate systems of the latitude and longitude.
     */
    public enum GeoCoordinateSystem {
        WGS84,
        GCJ02,
        BD09LL
    }

    private final double latitude;
    private final double longitude;
    /**
     * Needed to read the two numbers, since one point has different coordinates in WGS84, GCJ02
     * and BD09LL.
     */
    private final GeoCoordinateSystem geoCoordinateSystem;

    public LocationMessage(double latitude, double longitude, GeoCoordinateSystem geoCoordinateSystem) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.geoCoordinateSystem = geoCoordinateSystem;
    }

    @Override
    public String toString() {
        return "LocationMessage{" + latitude + "," + longitude + " " + geoCoordinateSystem + '}';
    }
}
