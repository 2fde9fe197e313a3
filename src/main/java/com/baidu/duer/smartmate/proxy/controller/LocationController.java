/*
 * Reads and sets the device location in dlp.location. getStatus sends an empty payload, and
 * setLocation builds its JSON by hand instead of serializing a bean.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.proxy.bean.LocationMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * Location of the device (dlp.location).
 */
public class LocationController extends BaseController<LocationMessage> {

    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.location", "GetStatus"), new JsonObject(), handler);
    }

    public void setLocation(String deviceId, double latitude, double longitude,
                            LocationMessage.GeoCoordinateSystem system, ISendMessageHandler handler) {
        JsonObject payload = new JsonObject();
        // Coordinates go as JSON numbers, for example 39.9 and 116.4, and the coordinate system
        // goes as the enum constant's name().
        payload.addProperty("latitude", latitude);
        payload.addProperty("longitude", longitude);
        // A null system still adds the key, with a JSON null value.
        payload.addProperty("geo_coordinate_system", system == null ? null : system.name());
        sendMessage(deviceId, buildHeader("dlp.location", "SetLocation"), payload, handler);
    }
}
