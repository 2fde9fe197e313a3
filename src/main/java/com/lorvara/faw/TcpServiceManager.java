/*
 * Client side of TcpService: holds the AIDL handle obtained when the service binds, registers its
 * own callback stub, and turns each remote event into a Message for ConnDataHandler. The stub runs
 * on binder threads. The Messages carry the channel and payload under "channel" and "data", with
 * arg1 1 for message, 2 disconnect, 3 connected, 4 error and 5 kick, and ConnDataHandler delivers
 * them on the main thread. Losing the service closes its clients, clears the handle and resets the
 * static instance.
 */
package com.lorvara.faw;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.duer.aidl.ServiceConnCallback;
import com.baidu.duer.aidl.TcpSocketHandler;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.lorvara.ConnDataHandler;

/**
 * @name TcpServiceManager
 * @desc fro conn
 */
public class TcpServiceManager {

    private static TcpServiceManager instance;
    /**
     * Target for every event Message; the arg1 codes set here must match ConnDataHandler's switch.
     */
    private ConnDataHandler dataHandler;
    private TcpSocketHandler tcpSocketHandler;
    /**
     * True from onServiceConnected until onServiceDisconnected.
     */
    private boolean connected = false;

    private TcpServiceManager() {
        super();
    }


    /**
     * Runs in this process on binder threads when TcpService reports an event; each method
     * forwards the event only while a service handle is held and drops it otherwise.
     */
    private ServiceConnCallback.Stub callbackStub = new ServiceConnCallback.Stub() {

        @Override
        public void onMessage(String channel, String type, String message) throws RemoteException {
            if (tcpSocketHandler != null) {
                Message msg = new Message();
                // The Bundle from getData belongs to this Message, so the values put into it
                // travel with the Message to handleMessage.
                Bundle bundle = msg.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", message);
                msg.arg1 = 1;
                dataHandler.sendMessage(msg);
            }


        }

        @Override
        public void onError(String channel, String message) throws RemoteException {
            ConsoleLogger.logError(TcpServiceManager.class, "onError" + message);
            if (tcpSocketHandler != null) {
                Message msg = new Message();
                Bundle bundle = msg.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", message);
                msg.arg1 = 4;
                dataHandler.sendMessage(msg);
            }

        }

        @Override
        public void onKick(String channel, String info) throws RemoteException {
            ConsoleLogger.logInfo(TcpServiceManager.class, "onKick" + info);
            if (tcpSocketHandler != null) {
                Message msg = new Message();
                Bundle bundle = msg.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", info);
                msg.arg1 = 5;
                dataHandler.sendMessage(msg);
            }
        }


        @Override
        public void onConnected(String channel, String message) throws RemoteException {
            ConsoleLogger.logInfo(TcpServiceManager.class, "onConnected");
            if (tcpSocketHandler != null) {
                Message msg = new Message();
                Bundle bundle = msg.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", message);
                msg.arg1 = 3;
                dataHandler.sendMessage(msg);
            }

        }

        @Override
        public void onDisConnect(String channel, int i, String message, boolean connectStatus) throws RemoteException {
            ConsoleLogger.logInfo(TcpServiceManager.class, "onDisConnect");
            if (tcpSocketHandler != null) {
                Message msg = new Message();
                Bundle bundle = msg.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", message);
                msg.arg1 = 2;
                dataHandler.sendMessage(msg);
            }

        }
    };

    /**
     * A RemoteException from the service, for example once its process has gone away, is printed
     * and not rethrown.
     */
    public void closeAllClients() {
        if (tcpSocketHandler != null) {
            try {
                tcpSocketHandler.closeAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            // asInterface wraps the binder; when the service runs in another process it returns a
            // proxy whose calls go across processes.
            tcpSocketHandler = TcpSocketHandler.Stub.asInterface(service);

            ConsoleLogger.logDebug(TcpServiceManager.class, "service connected mTcpSocketHandler" + tcpSocketHandler.toString());
            if (tcpSocketHandler != null) {
                try {
                    // Registering the stub lets the service's clients report back; TcpService
                    // binds its current callback to each client as that client is created, so this
                    // must happen before any connect.
                    tcpSocketHandler.setCallback(callbackStub);

                } catch (RemoteException e) {
                    ConsoleLogger.logExceptionWithMessage(TcpServiceManager.class, "call web socket connect method failed", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConsoleLogger.logDebug(TcpServiceManager.class, "service disconnected");
            // This runs while the handle is still set, before it is cleared below; a failed remote
            // call is caught inside closeAllClients.
            closeAllClients();
            connected = false;
            // The handle of the lost binding is cleared; the callback stays for the reconnect. The
            // callback methods stop forwarding once the handle is null.
            tcpSocketHandler = null;
            instance = null;
        }


    };

}
