package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One feature of the device protocol (DLP): its observers, and the messages it sends. A message
 * to the device is {"to_server": {"header": {"namespace", "name", "messageId"}, "payload": {...}}};
 * it goes out through the DuerDevice of the device id.
 */
public abstract class BaseController<T> {
    protected final List<DCSDataObserver> observers = new CopyOnWriteArrayList<DCSDataObserver>();
    private final Gson gson = new Gson();

    public void registerObserver(DCSDataObserver<T> observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(DCSDataObserver<T> observer) {
        observers.remove(observer);
    }

    public void clearObservers() {
        observers.clear();
    }

    /**
     * Hands data to every observer; data that is raw JSON text also goes to onMessage.
     */
    public void notifyObservers(String name, T data) {
        for (DCSDataObserver observer : observers) {
            observer.onDataChanaged(name, data);
        }
        if (data instanceof String) {
            onMessage(name, (String) data);
        }
    }

    /**
     * A message of this feature as JSON text.
     */
    public void onMessage(String name, String json) {
    }

    protected Header buildHeader(String namespace, String name) {
        return new Header(namespace, name);
    }

    protected <P> JsonElement buildPayload(P payload, Class<P> clazz) {
        return gson.toJsonTree(payload, clazz);
    }

    protected void sendMessage(String deviceId, Header header, Object payload, ISendMessageHandler handler) {
        JsonObject toServer = new JsonObject();
        toServer.add("header", gson.toJsonTree(header));
        toServer.add("payload", payload instanceof JsonElement ? (JsonElement) payload
                : payload == null ? new JsonObject() : gson.toJsonTree(payload));
        JsonObject message = new JsonObject();
        message.add("to_server", toServer);
        DuerDevice device = DuerApp.getInstance().getDeviceManager().getDevice(deviceId);
        if (device == null) {
            if (handler != null) {
                handler.onStatus(SendMessageStatus.DISCONNECTED, message.toString());
            }
            return;
        }
        device.sendMessage(message.toString(), handler);
    }
}
