// Stand-in for the zvidia Pomelo WebSocket client (not published on any registry): a small
// working Pomelo client over the okhttp3 WebSocket.
package com.zvidia.pomelo.websocket;

import com.zvidia.pomelo.protocol.PomeloMessage;

import org.json.JSONObject;

import java.net.URI;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class PomeloClient {
    private final URI uri;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final AtomicInteger reqId = new AtomicInteger(0);
    private final Map<Integer, Object[]> pending = new ConcurrentHashMap<>();
    private final Map<String, OnDataHandler> routes = new ConcurrentHashMap<>();
    private volatile WebSocket webSocket;
    private volatile boolean connected;
    private Timer heartbeat;
    private OnHandshakeSuccessHandler handshakeHandler;
    private OnErrorHandler errorHandler;
    private OnCloseHandler closeHandler;
    private OnKickHandler kickHandler;

    public PomeloClient(URI uri) {
        this.uri = uri;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setOnHandshakeSuccessHandler(OnHandshakeSuccessHandler handler) {
        this.handshakeHandler = handler;
    }

    public void setOnErrorHandler(OnErrorHandler handler) {
        this.errorHandler = handler;
    }

    public void setOnCloseHandler(OnCloseHandler handler) {
        this.closeHandler = handler;
    }

    public void setOnKickHandler(OnKickHandler handler) {
        this.kickHandler = handler;
    }

    /** Sends a request; the response reaches handler with the request's route. */
    public void request(String route, String msg, OnDataHandler handler) {
        int id = reqId.incrementAndGet();
        pending.put(id, new Object[]{route, handler});
        send(PomeloMessage.PKG_DATA, PomeloMessage.encodeMessage(id, PomeloMessage.TYPE_REQUEST, route, msg));
    }

    /** Listens for server pushes on route. */
    public void on(String route, OnDataHandler handler) {
        routes.put(route, handler);
    }

    public WebSocket getConnection() {
        return webSocket;
    }

    public void connect() {
        Request request = new Request.Builder().url(uri.toString()).build();
        webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                String hello = "{\"sys\":{\"type\":\"js-websocket\",\"version\":\"0.0.1\"},\"user\":{}}";
                ws.send(ByteString.of(PomeloMessage.encodePackage(PomeloMessage.PKG_HANDSHAKE, hello.getBytes())));
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                handlePackages(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                onDisconnected(code, reason, true);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                OnErrorHandler handler = errorHandler;
                if (handler != null) {
                    handler.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                }
                onDisconnected(1006, String.valueOf(t), true);
            }
        });
    }

    public void close() {
        WebSocket ws = webSocket;
        stopHeartbeat();
        connected = false;
        if (ws != null) {
            ws.close(1000, "client close");
        }
    }

    private void onDisconnected(int code, String reason, boolean remote) {
        boolean was = connected;
        connected = false;
        stopHeartbeat();
        OnCloseHandler handler = closeHandler;
        if (was && handler != null) {
            handler.onClose(code, reason, remote);
        }
    }

    private void send(int type, byte[] body) {
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.send(ByteString.of(PomeloMessage.encodePackage(type, body)));
        }
    }

    private void handlePackages(byte[] buffer) {
        int offset = 0;
        while (offset + 4 <= buffer.length) {
            int type = buffer[offset] & 0xff;
            int length = ((buffer[offset + 1] & 0xff) << 16) | ((buffer[offset + 2] & 0xff) << 8)
                    | (buffer[offset + 3] & 0xff);
            byte[] body = new byte[length];
            System.arraycopy(buffer, offset + 4, body, 0, length);
            offset += 4 + length;
            try {
                handlePackage(type, body);
            } catch (Exception e) {
                OnErrorHandler handler = errorHandler;
                if (handler != null) {
                    handler.onError(e);
                }
            }
        }
    }

    private void handlePackage(int type, byte[] body) throws Exception {
        switch (type) {
            case PomeloMessage.PKG_HANDSHAKE: {
                JSONObject json = new JSONObject(new String(body, "UTF-8"));
                if (json.optInt("code", 200) != 200) {
                    throw new Exception("handshake failed: " + json);
                }
                send(PomeloMessage.PKG_HANDSHAKE_ACK, null);
                connected = true;
                JSONObject sys = json.optJSONObject("sys");
                // Heartbeats go out on a fixed timer every sys.heartbeat seconds, and none go out
                // when that value is missing or 0. Heartbeat packages from the server fall to the
                // default case and are ignored. So this stub never times out a silent server,
                // unlike Pomelo clients, which drop the link when server heartbeats stop. A dead
                // peer is noticed only when the socket itself fails or closes.
                startHeartbeat(sys == null ? 0 : sys.optInt("heartbeat", 0));
                OnHandshakeSuccessHandler handler = handshakeHandler;
                if (handler != null) {
                    handler.onSuccess(this, json);
                }
                break;
            }
            case PomeloMessage.PKG_DATA: {
                PomeloMessage.Message message = PomeloMessage.decodeMessage(body);
                OnDataHandler handler;
                if (message.getType() == PomeloMessage.TYPE_RESPONSE) {
                    Object[] request = pending.remove(message.getId());
                    if (request == null) {
                        return;
                    }
                    message.setRoute((String) request[0]);
                    handler = (OnDataHandler) request[1];
                } else {
                    handler = routes.get(message.getRoute());
                }
                if (handler != null) {
                    handler.onData(message);
                }
                break;
            }
            case PomeloMessage.PKG_KICK: {
                OnKickHandler handler = kickHandler;
                String reason = new String(body, "UTF-8");
                if (handler != null) {
                    handler.onKick(reason);
                }
                break;
            }
            default:
                break;
        }
    }

    private synchronized void startHeartbeat(int seconds) {
        stopHeartbeat();
        if (seconds > 0) {
            heartbeat = new Timer("pomelo-heartbeat", true);
            heartbeat.schedule(new TimerTask() {
                @Override
                public void run() {
                    send(PomeloMessage.PKG_HEARTBEAT, null);
                }
            }, seconds * 1000L, seconds * 1000L);
        }
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
    }
}
