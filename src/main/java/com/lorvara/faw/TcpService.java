/*
 * Bound Android service that keeps TCP clients keyed by channel name and exposes them through the
 * TcpSocketHandler AIDL binder. A binding process first sets a ServiceConnCallback, then connects,
 * sends and closes per channel; each client's events come back through that callback via
 * TcpCallBackImpl. The channel map is created lazily and guarded by the service's own lock. All
 * clients are closed when the service is unbound.
 */
package com.lorvara.faw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.aidl.ByteArrayObj;
import com.baidu.duer.aidl.ServiceConnCallback;
import com.baidu.duer.aidl.TcpSocketHandler;
import com.baidu.duer.libcore.util.ConsoleLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @name TcpService
 * @desc tcp類
 */
public class TcpService extends Service {
    /**
     * Maps channel name to client; it is null until the first putClient, and every change happens
     * while holding this service's lock.
     */
    private Map<String, TcpSocketClient> clients;


    private synchronized TcpSocketClient getClient(String channel) {
        // An empty or null channel is rejected by throwing Error, before the map is looked at.
        if (TextUtils.isEmpty(channel)) {
            throw new Error("channel is null ");
        }
        if (clients == null || clients.isEmpty()) {
            return null;
        }
        return clients.get(channel);
    }

    private synchronized void putClient(String channel, TcpSocketClient client) {
        if (clients == null) {
            clients = new HashMap<>();
        }
        clients.put(channel, client);
    }

    /**
     * Set by the binding process through setCallback and read when a client is created, so it must
     * be set before connect for that client's events to be delivered.
     */
    private ServiceConnCallback callback;

    /**
     * Binder methods run on binder threads, so concurrent calls can reach the synchronized map
     * helpers at the same time.
     */
    private final TcpSocketHandler.Stub binder = new TcpSocketHandler.Stub() {

        @Override
        public void connect(String channel, String ip, int port) throws RemoteException {
            connectClient(channel, ip, port);
        }


        @Override
        public boolean sendMessage(String channel, String message) throws RemoteException {
            return sendMessage2(channel, message);
        }

        @Override
        public boolean sendByteArray(String channel, ByteArrayObj obj) throws RemoteException {
            // Returns true only when obj is non-null and holds at least one byte.
            return hasBytes(obj);
        }

        @Override
        public void close(String channel) throws RemoteException {
            closeClient(channel);
        }

        @Override
        public void closeAll() throws RemoteException {
            closeAllClients();
        }

        @Override
        public void setCallback(ServiceConnCallback callback) throws RemoteException {
            TcpService.this.callback = callback;
        }

        @Override
        public boolean isConnected(String channel) throws RemoteException {
            return isClientConnected(channel);
        }
    };


    private void closeClient(String channel) {
        TcpSocketClient client = getClient(channel);
        if (client != null) {
            ConsoleLogger.logWarn(TcpService.class, "closeTcpClient: " + channel);

            // The disconnect runs outside the lock; only the map removal is locked.
            client.disconnect();
            synchronized (this) {
                clients.remove(channel);
            }


        }
    }

    private boolean isClientConnected(String channel) {
        TcpSocketClient client = getClient(channel);
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    private synchronized void closeAllClients() {
        ConsoleLogger.logWarn(TcpService.class, "closeAllTcpClient:::");
        if (clients != null && !clients.isEmpty()) {
            // Removing through the iterator lets each entry be dropped while the map is walked,
            // without a ConcurrentModificationException.
            Iterator iterator = clients.entrySet().iterator();
            while (iterator.hasNext()) {
                TcpSocketClient client = (TcpSocketClient) ((Map.Entry) iterator.next()).getValue();
                client.disconnect();
                iterator.remove();
            }
        }
    }

    private boolean hasBytes(ByteArrayObj obj) {
        return obj != null && obj.get_byte().length > 0;
    }

    private boolean sendMessage2(String channel, String message) {
        TcpSocketClient client = getClient(channel);
        if (client != null) {
            return client.sendMessage(message);
        }
        return false;
    }

    private void connectClient(String channel, String ip, int port) {
        Log.d("TcpService", String.format("connect ip = %s, port =%s ", ip, port));
        // An existing client is either reused while still connected, or quietly torn down and
        // replaced.
        TcpSocketClient client = getClient(channel);
        if (client != null) {
            if (client.isConnected()) {
                //already connected
                ServiceConnCallback cb = this.callback;
                try {
                    if (cb != null) {
                        // A connect on a live channel only reports "already connected" to the
                        // callback; ip and port play no part in that case.
                        cb.onConnected(channel, "already connected");
                    }
                } catch (RemoteException e) {
                }
                return;
            }
            client.disconnectSilently();
        }

        // The new client is put in the map before it connects, so isConnected and close can find
        // it while the connection is still being made.
        client = new TcpSocketClient();
        putClient(channel, client);
        // The callback current at this moment stays bound to this client for its whole life.
        client.init(new TcpCallBackImpl(channel, callback));
        client.connect2(ip, port);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return this.binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        ConsoleLogger.logDebug(TcpService.class, "TcpService onUnbind");
        // Closing everything on unbind ends each channel's connection once the binding goes away.
        closeAllClients();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConsoleLogger.logDebug(TcpService.class, "TcpService onCreate");
    }

    @Override
    public void onDestroy() {
        // Cleared under the lock so that no binder call sees the map half cleared.
        synchronized (this) {
            if (clients != null) {
                clients.clear();
            }
        }
        this.callback = null;
        super.onDestroy();
        ConsoleLogger.logDebug(TcpService.class, "TcpService onStop");
    }
}
