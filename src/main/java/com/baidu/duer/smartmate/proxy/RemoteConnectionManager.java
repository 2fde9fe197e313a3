/*
 * Opens the cloud connection to a device. connect requests an OAuth access token through HomeApi
 * and, on success, asks the shared DlpClient to connect remotely with that token, the stored
 * device id and the app key. Results come back through dlpListener, or as a failure when the token
 * request fails. Each result passes through a notify method that records the status and calls
 * every registered listener. The status field keeps a second connect from starting another token
 * request while one is still in progress.
 */
package com.baidu.duer.smartmate.proxy;

import android.content.Context;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.out.BaiduOauthToken;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK远程连接管理
 */
public class RemoteConnectionManager {

    private DlpClient client = null;
    /**
     * deviceId and appKey are saved by connect and read by connectWithToken when the token
     * arrives, so connect must run before any token callback.
     */
    private String deviceId = null;
    private String appKey = null;
    private volatile List<IConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guards connect: CONNECTED makes it replay onConnected, and CONNECTING makes it start
     * nothing.
     */
    private ConnectionStatus status = ConnectionStatus.NONE;

    /**
     * Construct method
     *
     * @param dlpClient dlpClient instance
     */
    public RemoteConnectionManager(DlpClient dlpClient) {
        client = dlpClient;
    }

    /**
     * Add remote connection listener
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
     * Notify remote connected event
     */
    public void notifyConnected() {
        ConsoleLogger.d(RemoteConnectionManager.class, "notifyConnected");
        status = ConnectionStatus.CONNECTED;
        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onConnected();
            }
        }
    }

    /**
     * Notify remote connection failed
     */
    public void notifyConnectionFailed() {
        ConsoleLogger.d(RemoteConnectionManager.class, "notifyConnectionFailed");
        status = ConnectionStatus.CONNECTION_FAILED;
        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onConnectionFailed();
            }
        }
    }

    /**
     * Notify remote disconnected
     */
    public void notifyDisconnected() {
        ConsoleLogger.d(RemoteConnectionManager.class, "notifyDisconnected");
        status = ConnectionStatus.DISCONNECTED;
        synchronized (listeners) {
            for (IConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Start remote connection
     *
     * @param context android context
     * @param device  DuerDevice instance
     * @param appKey  appKey for further authorize
     * @return true or false
     */
    public boolean connect(Context context, DuerDevice device, String appKey) {
        if (null != context && null != device) {
            deviceId = device.getDeviceId();
            this.appKey = appKey;
            // Example: a second connect while the token request is pending finds CONNECTING and
            // starts nothing; after a failure the status is CONNECTION_FAILED, so the next connect
            // starts a fresh token request.
            if (status == ConnectionStatus.CONNECTED) {
                notifyConnected();
            } else if (status != ConnectionStatus.CONNECTING) {
                status = ConnectionStatus.CONNECTING;
                String clientId = device.getClientId();
                // The device id is what is sent as the bind token in the token request.
                String bindToken = device.getDeviceId();
                // fetch access token
                fetchAccessToken(context, clientId, bindToken);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stop remote connection to device
     *
     * @return true or false
     */
    public boolean disconnect() {
        // Only closes the link through DlpClient; the status field is not changed here.
        client.disconnectRemote();
        return true;
    }

    /**
     * Is remote lan connection established
     *
     * @return true or false
     */
    public boolean isConnected() {
        // Reads DlpClient's link state, which can differ from the status field that connect
        // checks.
        return client.isRemoteConnected();
    }

    /**
     * Fetach access token if fetch success start connecting to remote lan
     */
    private void fetchAccessToken(Context context, String clientId, String bindToken) {
        HomeApi homeApi = new HomeApi();
        homeApi.requestOauthToken(context, clientId, bindToken, new NetResultCallBack() {
            @Override
            public void doSuccess(int type, boolean b, Object o) {
                // The result object is cast to BaiduOauthToken before it is handled.
                onTokenReceived(type, b, (BaiduOauthToken) o);
            }

            public void onTokenReceived(int type, boolean state, BaiduOauthToken data) {
                // A success callback that carries no token object is still reported as a
                // connection failure.
                if (null != data) {
                    String accessToken = data.getAccessToken();
                    // connect with access token
                    connectWithToken(accessToken);
                } else {
                    notifyConnectionFailed();
                }
            }

            @Override
            public void doError(int type, int status, String msg) {
                ConsoleLogger.error(RemoteConnectionManager.class, "doError " + msg);
                // notify fetch access token fail
                notifyConnectionFailed();
            }

            @Override
            public void doAfter(int type) {

            }
        });
    }

    /**
     * Connect to remote lan with access token
     *
     * @param accessToken fetched access token
     */
    private void connectWithToken(String accessToken) {
        // Uses the deviceId and appKey from the latest connect call.
        client.connectRemote(accessToken, deviceId, appKey, dlpListener);
    }

    /**
     * Given to DlpClient.connectRemote; it relays DlpClient's events to this manager's listeners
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
