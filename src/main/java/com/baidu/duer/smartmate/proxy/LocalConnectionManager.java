/*
 * Connects to one device over the local network through the shared DlpClient and passes the result
 * on to its listeners. connect either dials the device's known address directly or runs LAN
 * discovery, keeping the requested device id so discovery callbacks can pick out the right device.
 * Results come back through dlpListener, or from discovery itself when the device is not found.
 * Each result passes through a notify method that records the status and calls every registered
 * listener.
 */
package com.baidu.duer.smartmate.proxy;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK局域网连接管理
 */
public class LocalConnectionManager {

    /**
     * Target of the current attempt; discovery callbacks compare each found device against it, so
     * a newer connect call changes which device a running discovery is looking for.
     */
    private String deviceId = null;
    private volatile List<IConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private DlpClient client;
    /**
     * Created on the first connect that needs discovery and reused afterwards; disconnect stops it
     * if it exists.
     */
    private DuerlinkDiscoveryManager discoveryManager = null;
    private ConnectionStatus status = ConnectionStatus.NONE;

    /**
     * LocalConnectionManager construct
     *
     * @param dlpClient dlpClient instance
     */
    public LocalConnectionManager(@NonNull DlpClient dlpClient) {
        client = dlpClient;
    }

    /**
     * Add local connection listener
     *
     * @param listener to add
     */
    public void addListener(IConnectionListener listener) {
        // The contains check ignores duplicates, so a listener added twice is called once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Notify local connected event to all registered IConnectionListener instance
     */
    public void notifyConnected() {
        ConsoleLogger.d(LocalConnectionManager.class, "notifyConnected");
        status = ConnectionStatus.CONNECTED;
        // The list is created with the object, so no null check is needed, and the loop walks a
        // copy-on-write snapshot.
        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onConnected();
            }
        }
    }

    /**
     * Notify local connection failed to all registered IConnectionListener instance
     */
    public void notifyConnectionFailed() {
        ConsoleLogger.d(LocalConnectionManager.class, "notifyConnectionFailed");
        status = ConnectionStatus.CONNECTION_FAILED;
        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onConnectionFailed();
            }
        }
    }

    /**
     * Notify local disconnected event to all registered IConnectionListener instance
     */
    public void notifyDisconnected() {
        ConsoleLogger.d(LocalConnectionManager.class, "notifyDisconnected");
        status = ConnectionStatus.DISCONNECTED;
        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Start local lan connect
     *
     * @param context             android context
     * @param device              minimum device information
     * @param maxDiscoveryTimeout discovery timeout
     * @return true, false params error
     */
    public boolean connect(Context context, DuerDevice device,
                           int maxDiscoveryTimeout) {
        // Returns false only for a null context or device; true means an attempt has started, and
        // the outcome arrives later through the listeners.
        if (null != context && null != device) {
            deviceId = device.getDeviceId();
            // Direct connect is tried only on a first attempt with a usable address: reconnect
            // count 0 with an IP and port 8080 dials at once, while reconnect count 1, a null IP
            // or port 0 falls back to discovery.
            if (device.getCurrentReconnectTimes() == 0
                    && device.getIp() != null && device.getPort() > 0) {
                ConsoleLogger.info(LocalConnectionManager.class, "Try to connect without discovery");
                client.connectLocal(device.getIp(), device.getPort(), dlpListener);
            } else {
                if (discoveryManager == null) {
                    discoveryManager = new DuerlinkDiscoveryManager(context);
                }
                discoveryManager.startLanDiscovery(maxDiscoveryTimeout, new IDuerlinkLanDiscoveryListener() {
                    @Override
                    public void onDiscovery(DuerDevice device) {
                        // This device parameter shadows the outer one, and other devices seen
                        // during discovery are ignored; on a match, discovery is stopped first and
                        // then the discovered address is dialed.
                        if (device.getDeviceId().equals(deviceId)) {
                            // stop discovery
                            if (discoveryManager != null) {
                                discoveryManager.stopLanDiscovery();
                            }
                            ConsoleLogger.d(LocalConnectionManager.class, "device discovered");
                            // discovery device to connect
                            client.connectLocal(device.getIp(), device.getPort(), dlpListener);
                        }
                    }

                    @Override
                    public void onDiscoveryComplete(List<DuerDevice> list) {
                        // Only a missing target causes failure here; when the target is in the
                        // list, the connect started in onDiscovery carries the outcome.
                        boolean deviceFound = false;
                        if (null != list) {
                            for (DuerDevice iDevice : list) {
                                if (iDevice.getDeviceId().equals(deviceId)) {
                                    deviceFound = true;
                                    break;
                                }
                            }
                        }
                        // not device found triggered discovery failed
                        if (!deviceFound) {
                            notifyConnectionFailed();
                        }
                    }

                    @Override
                    public void onDiscoveryFail(DuerlinkError duerlinkError) {
                        // notify discovery failed
                        notifyConnectionFailed();
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stop local lan connection to device
     *
     * @return true or false
     */
    public boolean disconnect() {
        // Stops any running discovery first, then closes the local link; it always returns true.
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
        }
        client.disconnectLocal();
        return true;
    }

    /**
     * Is local lan connection established
     *
     * @return true or false
     */
    public boolean isConnected() {
        // Reads the link state from DlpClient rather than from the status field.
        return client.isLocalConnected();
    }

    /**
     * Passed to DlpClient.connectLocal; it relays DlpClient's events to this manager's listeners
     * and ignores onLocalConnected.
     */
    private IConnectionListener dlpListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            notifyConnected();
        }

        @Override
        public void onLocalConnected() {

        }

        @Override
        public void onConnectionFailed() {
            notifyConnectionFailed();
        }

        @Override
        public void onDisconnected() {
            notifyDisconnected();
        }
    };
}
