/*
 * Runs the push socket in a bound service. Clients drive it only through the WebSocketHandler stub
 * returned by onBind, and it reports back through the one ServiceConnCallback set by setCallback.
 * connectServer builds a new PomeloClient on each connect, attaches the handshake, error, close
 * and kick handlers and any queued routes, and then connects. Pushed data for registered routes
 * and replies to requests both arrive at dataHandler. Routes registered while no client exists
 * wait in pendingRegisters until the next connect, and closed marks a local close so that a later
 * kick is not reported.
 */
package com.lorvara.ford;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.aidl.ServiceConnCallback;
import com.baidu.duer.aidl.WebSocketHandler;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnCloseHandler;
import com.zvidia.pomelo.websocket.OnDataHandler;
import com.zvidia.pomelo.websocket.OnErrorHandler;
import com.zvidia.pomelo.websocket.OnHandshakeSuccessHandler;
import com.zvidia.pomelo.websocket.OnKickHandler;
import com.zvidia.pomelo.websocket.PomeloClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web socket service built on PomeloClient.
 */
public class WebSocketService extends Service {
    private boolean closed;
    /**
     * Routes asked for while client is null; drained by flushPendingRegisters on the next
     * connectServer.
     */
    private List<String> pendingRegisters = new ArrayList<>();
    private PomeloClient client = null;
    /**
     * Replaced by each setCallback; every handler drops its event while it is null.
     */
    private ServiceConnCallback callback;
    /**
     * Binder interface handed to bound clients; each method delegates to a private method of the
     * service.
     */
    private final WebSocketHandler.Stub stub = new WebSocketHandler.Stub() {

        @Override
        public void connect(String url) throws RemoteException {
            connectServer(url);
        }

        @Override
        public void register(String route) throws RemoteException {
            requestRegister(route);
        }

        @Override
        public void sendMessage(String route, String message) throws RemoteException {
            sendRouteMessage(route, message);
        }

        @Override
        public void close() throws RemoteException {
            closeWebSocket();
        }

        @Override
        public void setCallback(ServiceConnCallback cb) throws RemoteException {
            callback = cb;
        }
    };
    //error happening Handler
    OnErrorHandler errorHandler = new OnErrorHandler() {

        @Override
        public void onError(Exception e) {
            Log.e("WebSocketService", "OnDataHandler-----onError-----" + e);
            ServiceConnCallback call = callback;
            try {
                if (call != null) {

                    // The cause's text is sent when there is one; an exception with no cause, or a
                    // null exception, is reported as unknown error.
                    if (e != null && e.getCause() != null) {
                        callback.onError("websocket", e.getCause().toString());
                    } else {
                        callback.onError("websocket", "unknown error");
                    }
                }
            } catch (RemoteException e1) {

                Log.e("OnDataHandler", String.valueOf(e1));
            }
        }
    };

    private void sendRouteMessage(String route, String msg) {
        // An empty or null route throws an Error instead of being reported through the callback.
        if (TextUtils.isEmpty(route)) {
            throw new Error("sendMessage method , route is empty");
        }

        // With no client or a dropped connection the request is not queued; the callback gets an
        // error naming the route and message, and the request is lost.
        if (client == null || !client.isConnected()) {
            if (callback != null) {
                try {
                    callback.onError("websocket", "current client is  not connected----" + route + "-----" + msg);
                } catch (RemoteException e1) {

                    Log.d("OnDataHandler", e1.toString());
                }
            }
            return;
        }
        try {
            Log.d("WebSocketService", "sendMessage---- route is  :::" + route);
            // The reply to this request goes to dataHandler, the same handler used for pushed
            // routes.
            client.request(route, msg, dataHandler);
        } catch (Exception e) {
            Log.e("WebSocketService", "send message error :::;" + e);
        }
    }

    OnHandshakeSuccessHandler handshakeHandler = new OnHandshakeSuccessHandler() {

        @Override
        public void onSuccess(PomeloClient cli, JSONObject json) {
            // Reports the handshake as connected, passing the handshake JSON as text, or null when
            // there is none.
            if (callback != null) {
                try {
                    String msg = null;
                    if (json != null) {
                        msg = json.toString();
                    }

                    callback.onConnected("websocket", msg);
                } catch (RemoteException e) {
                    Log.d("OnDataHandler", e.toString());
                }
            }
        }
    };
    private void connectServer(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                // Error is not an Exception, so the catch below does not take it and it reaches
                // the caller.
                throw new Error("sendConnectServer method :::: url is empty!!!");
            }
            // Clears the local-close mark so that kicks on the new connection are reported again.
            closed = false;
            // The previous client is not closed here; WebSocketManager.open calls close before
            // connect.
            client = new PomeloClient(new URI(url));
            client.setOnHandshakeSuccessHandler(handshakeHandler);
            client.setOnErrorHandler(errorHandler);
            client.setOnCloseHandler(closeHandler);
            client.setOnKickHandler(kickHandler);
            // Queued routes are attached after the handlers and before connect, so data pushed
            // right after the handshake already has a handler.
            flushPendingRegisters();
            client.connect();

            Log.w("WebSocketService", "------sendConnectServer-------" + client + " -------- ");
        } catch (Exception e) {
            // A bad URI or a failure to connect is only logged; nothing reaches the callback from
            // here.
            Log.d("WebSocketService", "sendConnectServer::::::" + e);
        }
    }

    private OnDataHandler dataHandler = new OnDataHandler() {

        @Override
        public void onData(PomeloMessage.Message msg) {
            // Forwards the body's data array as text when the body has a data field, otherwise the
            // whole body; a data field that is not a JSONArray fails the cast, is logged, and
            // nothing is forwarded.
            JSONObject json = msg.getBodyJson();
            Log.d("WebSocketService", "request  -route  = " + msg.getRoute() + "----" + json.toString());

            if (callback != null) {
                try {

                    if (json.has("data")) {
                        JSONArray data = (JSONArray) json.get("data");
                        callback.onMessage("websocket", msg.getRoute(), data.toString());
                    } else {
                        callback.onMessage("websocket", msg.getRoute(), json.toString());
                    }
                } catch (Exception e) {
                    Log.e("WebSocketService", "OnDataHandler::::::" + e);
                }
            }
        }
    };

    private void closeWebSocket() {
        if (client != null) {
            Log.d("WebSocketService", "closeWebSocket   " + client.getConnection() + "----client.isConnected()---" + client.isConnected());
            // Detaches the handshake, error, close and kick handlers before closing, so events
            // raised by this close do not reach them; route handlers attached with on stay on the
            // old client.
            client.setOnHandshakeSuccessHandler(null);
            client.setOnErrorHandler(null);
            client.setOnCloseHandler(null);
            client.setOnKickHandler(null);
            closed = true;

            client.close();
            Log.d("WebSocketService", "closeWebSocket-----isConnected:::" + client.isConnected());
            // With client null, later sends report not connected and later registers go to the
            // queue.
            client = null;

        }

    }

    private OnCloseHandler closeHandler = new OnCloseHandler() {
        @Override
        public void onClose(int code, String reason, boolean isRemote) {
            // The client is closed and cleared before the callback is told, so the log below
            // prints null.
            closeWebSocket();
            Log.w("WebSocketService", "----onCloseHandler---------" + client + " -------- ");
            if (callback != null) {
                try {
                    callback.onDisConnect("websocket", code, reason, isRemote);
                } catch (RemoteException e) {

                    Log.d("OnDataHandler", e.toString());
                }
            }
        }
    };

    private OnKickHandler kickHandler = new OnKickHandler() {

        @Override
        public void onKick(String reason) {
            Log.e("WebSocketService", "--OnKickHandler-----------" + client + " -------- " + reason);
            // A kick is forwarded only if no local close has happened since the last connect.
            if (!isClosed() && callback != null) {
                try {
                    callback.onKick("websocket", reason);
                } catch (RemoteException e) {
                    Log.d("OnDataHandler", e.toString());
                }
            }
        }
    };

    private void requestRegister(String route) {
        // Empty routes are ignored; with a client the route is attached now, otherwise it waits in
        // the queue.
        if (TextUtils.isEmpty(route)) {
            return;
        }

        if (client != null) {
            registerRoute(route);
        } else {
            pendingRegisters.add(route);
        }
    }

    private void flushPendingRegisters() {
        if (pendingRegisters == null || pendingRegisters.isEmpty()) {
            return;
        }

        // Each queued route goes to the new client, and the queue is then emptied so the next
        // connect does not attach it again.
        for (String route : pendingRegisters) {
            registerRoute(route);
        }
        pendingRegisters.clear();
    }

    private void registerRoute(String route) {
        if (client != null) {
            client.on(route, dataHandler);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("WebSocketService", "on Bind");
        // Every bind gets the same stub, so all bound clients share one socket and one callback
        // slot.
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("WebSocketService", "websocket service on Create");
    }

    @Override
    public void onDestroy() {
        closeWebSocket();
        super.onDestroy();
        Log.d("WebSocketService", "websocket service on Stop");
        // closeWebSocket set the mark, and it is reset here once the service is destroyed.
        closed = false;
    }

    public boolean isClosed() {
        return closed;
    }


}
