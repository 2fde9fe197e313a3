/*
 * Keeps one process-wide client for the push socket, which runs inside WebSocketService across a
 * binder. connect binds the service or reuses an existing binding, and onServiceConnected installs
 * the callback stub and then opens the socket. Each socket event comes back through that stub and
 * goes to the ConnDataHandler given to connect as a Message: arg1 names the event kind, and the
 * data bundle holds channel and data strings. After connecting it logs in, and the login reply
 * starts a sync carrying the last message id kept in shared preferences.
 */
package com.lorvara.ford;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.duer.aidl.ServiceConnCallback;
import com.baidu.duer.aidl.WebSocketHandler;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.lorvara.ConnDataHandler;

public class WebSocketManager {
    private static final String PUSH_URL = "wss://push.speaker.example/";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object;
     * onServiceDisconnected resets it to null so a later getInstance builds a new manager.
     */
    private static volatile WebSocketManager instance = null;
    private final String tag = getClass().getSimpleName();
    private boolean connected = false;
    /**
     * Binder proxy to the service, null before onServiceConnected and after onServiceDisconnected;
     * every callback below drops its event while it is null.
     */
    private WebSocketHandler socketHandler;
    /**
     * Starts as the application context and is replaced by the one passed to connect; it backs the
     * message-id preferences.
     */
    private Context context = DuerApp.getInstance().getContext();

    private WebSocketManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager.
     */
    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }

        return instance;
    }

    /**
     * Turns each socket event into a Message for dataHandler, with arg1 1 for a pushed message, 2
     * disconnect, 3 connected, 4 error, 5 kick and 6 login reply.
     */
    private ServiceConnCallback.Stub callback = new ServiceConnCallback.Stub() {

        @Override
        public void onMessage(String channel, String route, String msg) throws RemoteException {
            if (socketHandler != null) {
                // The login reply is relayed as kind 6 and then starts a sync, so sync requests go
                // out only after the server has answered the login.
                if ("connector.connector_handler.login".equals(route)) {
                    Message message = new Message();
                    Bundle bundle = message.getData();
                    bundle.putString("channel", channel);
                    bundle.putString("data", msg);
                    message.arg1 = 6;
                    dataHandler.sendMessage(message);

                    syncFromLatestMsgId();
                } else {
                    Message message = new Message();
                    Bundle bundle = message.getData();
                    bundle.putString("channel", channel);
                    bundle.putString("data", msg);
                    message.arg1 = 1;
                    dataHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onError(String channel, String msg) throws RemoteException {
            Log.e("WebSocketCallback", "onError" + msg);
            if (socketHandler != null) {
                Message message = new Message();
                Bundle bundle = message.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", msg);
                message.arg1 = 4;
                dataHandler.sendMessage(message);
            }
        }

        @Override
        public void onKick(String channel, String reason) throws RemoteException {
            Log.e("WebSocketCallback", "onKick" + reason);
            if (socketHandler != null) {
                Message message = new Message();
                message.obj = reason;
                Bundle bundle = message.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", reason);
                message.arg1 = 5;
                dataHandler.sendMessage(message);
            }
        }

        @Override
        public void onConnected(String channel, String msg) throws RemoteException {
            Log.i("WebSocketCallback", "onConnected");
            if (socketHandler != null) {
                Message message = new Message();
                Bundle bundle = message.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", msg);
                message.arg1 = 3;
                dataHandler.sendMessage(message);
                // logs in as the signed-in account; the reply comes back as the login event
                socketHandler.sendMessage("connector.connector_handler.login",
                        "{\"bduss\":\"" + DuerApp.getInstance().getPassCode() + "\"}");
            }
        }

        @Override
        public void onDisConnect(String channel, int closeCode, String reason, boolean isRemote) throws RemoteException {
            Log.i("WebSocketCallback", "disConnect");
            if (socketHandler != null) {
                Message message = new Message();
                Bundle bundle = message.getData();
                bundle.putString("channel", channel);
                bundle.putString("data", reason);
                message.arg1 = 2;
                dataHandler.sendMessage(message);
            }
        }

    };

    private ConnDataHandler dataHandler = null;
    /**
     * Installs the callback before opening, so no event from the new socket arrives with no
     * callback set; a failed setCallback is only logged and open still runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(tag,"service connected");
            connected = true;
            socketHandler = WebSocketHandler.Stub.asInterface(service);

            if (socketHandler != null) {
                try {
                    socketHandler.setCallback(callback);
                } catch (RemoteException e) {
                    Log.e(tag, "call web socket connect method failed", e);
                }
                open();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(tag,"service disconnected");
            connected = false;

            // Closes the socket and drops the proxy and the singleton, so the next getInstance and
            // connect bind afresh.
            disconnect();
            socketHandler = null;
            instance = null;
        }
    };


    /**
     * Binds the socket service in context, once, and connects it to the push server; its events
     * go to handler.
     */
    public void connect(Context context, ConnDataHandler handler) {
        this.context = context;
        dataHandler = handler;
        // With a live proxy the socket is reopened at once; otherwise binding is asynchronous and
        // open runs later from onServiceConnected.
        if (socketHandler != null) {
            open();
        } else {
            context.bindService(new Intent(context, WebSocketService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Drops an earlier connection, then connects with the "msg" route registered. */
    private void open() {
        try {
            // Closing first leaves the service with no client, so register below is queued and
            // then attached to the client that connect creates; registering before close would
            // attach the route to the client about to be discarded.
            socketHandler.close();
            socketHandler.register("msg");
            socketHandler.connect(EnvUtil.resolveUrl(PUSH_URL));
        } catch (RemoteException e) {
            Log.e(tag, "call web socket connect method failed", e);
        }
    }

    /**
     * Closes the socket but keeps the binding, so connect can reopen without binding again.
     */
    public void disconnect() {
        if (socketHandler != null) {
            try {
                socketHandler.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * With no service bound the request is dropped here; if the service's socket is down, the
     * service reports an error back instead of sending.
     */
    public void sendRequest(String msg) {
        String route = "connector.connector_handler.request";
        if (socketHandler != null) {
            try {
                socketHandler.sendMessage(route, msg);
            } catch (RemoteException e) {
                Log.e(tag, "call web socket connect method failed", e);
            }
        }
    }

    /**
     * The stored id is 0 when none was ever saved.
     */
    public void syncFromLatestMsgId() {
        long latestMsgId = getLatestMsgId();
        syncMsgId(latestMsgId);
    }

    /**
     * Stores msgId before sending, so a later syncFromLatestMsgId repeats it; for msgId 42 the
     * request is {"name": "sync", "data":{"msgid":42}}.
     */
    public void syncMsgId(long msgId) {
        saveLatestMsgId(msgId);
        String request = "{\"name\": \"sync\", \"data\":{\"msgid\":" + msgId + "}}";
        sendRequest(request);
    }


    private void saveLatestMsgId(long msgId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ws_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastestMsgId", msgId);
        editor.apply();
    }

    private long getLatestMsgId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ws_preference", Context.MODE_PRIVATE);
        long latestMsgId = sharedPreferences.getLong("lastestMsgId", 0);
        return latestMsgId;
    }

}
