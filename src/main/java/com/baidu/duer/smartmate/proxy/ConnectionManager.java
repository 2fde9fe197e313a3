/*
 * Merges a LAN channel and a cloud channel to one device into a single connection state for
 * outside listeners. Both channel managers share the DlpClient passed in and report back through
 * localListener and remoteListener. Those listeners record each channel's status and call the
 * handle methods. The handle methods use one-shot flags so each outward event fires at most once
 * per connect call. With both channels enabled, failure or disconnect is reported only when
 * neither channel is connected or still connecting, and connect resets the flags and starts each
 * channel that is not already up.
 */
package com.baidu.duer.smartmate.proxy;

import android.content.Context;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the local and remote connections to a device
 */
public class ConnectionManager {

    /**
     * Set by the first connect call with a non-null context and device; until then isConnected
     * reports false.
     */
    private String deviceId = null;
    private LocalConnectionManager localManager = null;
    private RemoteConnectionManager remoteManager = null;
    /**
     * Created lazily by the first addListener call, so every notify method checks it for null
     * before iterating.
     */
    private volatile List<IConnectionListener> listeners = null;
    /**
     * Both flags start true and nothing in this class changes them, so the constructor builds both
     * channel managers and the two-channel branches below are the ones taken.
     */
    private boolean localEnabled = true;
    private boolean remoteEnabled = true;
    /**
     * Outward state, written only by the notify methods; localStatus and remoteStatus track each
     * channel as its listener reports it, or CONNECTING as set by connect.
     */
    private ConnectionStatus status = ConnectionStatus.NONE;
    private ConnectionStatus localStatus = ConnectionStatus.NONE;
    private ConnectionStatus remoteStatus = ConnectionStatus.NONE;
    /**
     * One-shot guards, cleared at the start of each connect call that has valid arguments.
     */
    private boolean connectedHandled = false;
    private boolean connectionFailedHandled = false;
    private boolean disconnectedHandled = false;

    /**
     * Registers the private listeners on each channel, so channel events reach outside listeners
     * only through the handle methods.
     */
    public ConnectionManager(DlpClient dlpClient) {
        if (localEnabled) {
            localManager = new LocalConnectionManager(dlpClient);
            localManager.addListener(localListener);
        }
        if (remoteEnabled) {
            remoteManager = new RemoteConnectionManager(dlpClient);
            remoteManager.addListener(remoteListener);
        }
    }

    /**
     * The first channel to come up wins: if local connects and then remote connects, listeners get
     * onConnected once, until the next connect resets the flag.
     */
    private void handleConnected() {
        // only notify connected once
        if (!connectedHandled) {
            notifyConnected();
            connectedHandled = true;
        }
    }

    private void handleConnectionFailed() {
        // only notify connection failed once
        if (!connectionFailedHandled) {
            if (localEnabled && remoteEnabled) {// handle local and remote both
                // Example: local fails while remote is CONNECTING, so nothing is sent; when remote
                // then fails, both statuses are CONNECTION_FAILED and listeners get a single
                // onConnectionFailed.
                if (!(localStatus == ConnectionStatus.CONNECTED || localStatus == ConnectionStatus.CONNECTING
                        || remoteStatus == ConnectionStatus.CONNECTED || remoteStatus == ConnectionStatus.CONNECTING)) {
                    notifyConnectionFailed();
                    connectionFailedHandled = true;
                }
            } else {// handle only one channel
                notifyConnectionFailed();
                connectionFailedHandled = true;
            }
        }
    }

    private void handleDisconnected() {
        // only notify disconnected once
        if (!disconnectedHandled) {
            if (localEnabled && remoteEnabled) {// handle local and remote both
                // Same rule as for failure: a local disconnect while remote is still CONNECTED
                // sends nothing, and once remote also drops, onDisconnected goes out once.
                if (!(localStatus == ConnectionStatus.CONNECTED || localStatus == ConnectionStatus.CONNECTING
                        || remoteStatus == ConnectionStatus.CONNECTED || remoteStatus == ConnectionStatus.CONNECTING)) {
                    notifyDisconnected();
                    disconnectedHandled = true;
                }
            } else {// handle only one channel
                notifyConnectionFailed();
                connectedHandled = true;
            }
        }
    }

    /**
     * Not guarded by a flag, so listeners get onLocalConnected each time the local channel
     * connects, after the guarded onConnected.
     */
    private void handleLocalConnected() {
        notifyLocalConnected();
    }

    /**
     * Get connection status
     * @return    connection status
     */
    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * Add connection status listener
     * @param listener    connection status listener
     */
    public void addListener(IConnectionListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // The contains check ignores duplicates, so a listener registered twice is still called
        // once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove connection status listener
     * @param listener    connection status listener
     */
    public void removeListener(IConnectionListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Clear connection status listener,Will remove all listeners. Please used carefully
     */
    public void clearListeners() {
        // Only outside listeners are removed; the private listeners registered on the channel
        // managers stay in place.
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Notify status to connected
     */
    public void notifyConnected() {
        ConsoleLogger.d(ConnectionManager.class, "notifyConnected");
        status = ConnectionStatus.CONNECTED;
        if (listeners != null) {
            // The list is a CopyOnWriteArrayList, so the loop walks a snapshot and a listener
            // added or removed during the loop does not change this pass; the lock keeps notify
            // calls from interleaving with each other.
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onConnected();
                }
            }
        }
    }

    /**
     * Notify status to connecte failed
     */
    public void notifyConnectionFailed() {
        ConsoleLogger.d(ConnectionManager.class, "notifyConnectionFailed");
        status = ConnectionStatus.CONNECTION_FAILED;
        if (listeners != null) {
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onConnectionFailed();
                }
            }
        }
    }

    /**
     * Notify status to disconnected
     */
    public void notifyDisconnected() {
        ConsoleLogger.d(ConnectionManager.class, "notifyDisconnected");
        status = ConnectionStatus.DISCONNECTED;
        if (listeners != null) {
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        }
    }

    /**
     * Notify local status to connected
     */
    public void notifyLocalConnected() {
        ConsoleLogger.d(ConnectionManager.class, "notifyLocalConnected");
        status = ConnectionStatus.CONNECTED;
        if (listeners != null) {
            synchronized (listeners) {
                for (IConnectionListener listener : listeners) {
                    listener.onLocalConnected();
                }
            }
        }
    }

    /**
     * Start remote or local connection
     *
     * @param context             android context
     * @param device              DuerDevice object to describe remote device
     * @param maxDiscoveryTimeout max discovery timeout
     * @return true of false,true identify remote lan to start connection
     * and fire onConnected() or onConnectionFailed() of listener in future if
     * connection success or fail,false identify local connection params is wrong
     */
    public boolean connect(Context context, DuerDevice device, int maxDiscoveryTimeout) {
        // Returns false only for a null context or device; otherwise it returns true whatever the
        // channels later report, since their results arrive through the listeners.
        boolean isSuccess = true;
        if (context != null && device != null) {
            this.deviceId = device.getDeviceId();
            // reset later listener handled flag
            connectedHandled = false;
            connectionFailedHandled = false;
            disconnectedHandled = false;

            if (localEnabled) {
                // An already open local link raises onConnected and onLocalConnected synchronously
                // inside this call, without changing localStatus.
                if (localManager.isConnected()) {
                    handleConnected();
                    handleLocalConnected();
                } else {
                    // Marked CONNECTING before the attempt starts, so a failure on the other
                    // channel in the meantime does not yet count as overall failure.
                    localStatus = ConnectionStatus.CONNECTING;
                    localManager.connect(context, device, maxDiscoveryTimeout);
                }
            }
            if (remoteEnabled) {
                // A remote link that is already up raises onConnected here; if local already
                // raised it in this call, the flag suppresses the repeat.
                if (remoteManager.isConnected()) {
                    handleConnected();
                } else {
                    remoteStatus = ConnectionStatus.CONNECTING;
                    // The CUID from DuerApp is what the remote manager receives as its app key.
                    String appKey = DuerApp.getInstance().getCuid(context);
                    remoteManager.connect(context, device, appKey);
                }
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Stop local and remote connections
     *
     * @return true succeed, false fail
     **/
    public boolean disconnect() {
        boolean isSuccess = false;
        if (localEnabled && remoteEnabled) {
            // Because && short-circuits, remote is disconnected only after the local call returns
            // true; LocalConnectionManager.disconnect always returns true.
            isSuccess = localManager.disconnect() && remoteManager.disconnect();
        } else if (localEnabled) {
            isSuccess = localManager.disconnect();
        } else if (remoteEnabled) {
            isSuccess = remoteManager.disconnect();
        }
        return isSuccess;
    }

    /**
     * Is local or remote connection established
     *
     * @return true or false,true established false not
     */
    public boolean isConnected() {
        boolean connectState = false;
        // Returns false before any valid connect even if a channel is open, because deviceId is
        // still null.
        if (deviceId != null) {
            if (localEnabled && remoteEnabled) {
                // Either channel being up counts as connected.
                connectState = localManager.isConnected() || remoteManager.isConnected();
            } else if (localEnabled) {
                connectState = localManager.isConnected();
            } else if (remoteEnabled) {
                connectState = remoteManager.isConnected();
            }
        }
        return connectState;
    }

    // listener for local connection
    private IConnectionListener localListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            localStatus = ConnectionStatus.CONNECTED;
            handleConnected();
            handleLocalConnected();
        }

        @Override
        public void onLocalConnected() {
        }

        @Override
        public void onConnectionFailed() {
            localStatus = ConnectionStatus.CONNECTION_FAILED;
            handleConnectionFailed();
        }

        @Override
        public void onDisconnected() {
            localStatus = ConnectionStatus.DISCONNECTED;
            handleDisconnected();
        }
    };

    // listener for remote connection
    private IConnectionListener remoteListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            remoteStatus = ConnectionStatus.CONNECTED;
            handleConnected();
        }

        @Override
        public void onLocalConnected() {
        }

        @Override
        public void onConnectionFailed() {
            remoteStatus = ConnectionStatus.CONNECTION_FAILED;
            handleConnectionFailed();
        }

        @Override
        public void onDisconnected() {
            remoteStatus = ConnectionStatus.DISCONNECTED;
            handleDisconnected();
        }
    };
}
