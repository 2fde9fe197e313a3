/*
 * Keeps a long-lived streaming HTTP receive connection and posts outgoing JSON messages to a
 * remote service, reporting every outcome to listeners on the main thread. connect() first asks a
 * status endpoint whether the device is online, and only then opens the receive stream, whose body
 * MultipartParser turns into message callbacks. OkHttp runs its callbacks on background threads,
 * so every notification is wrapped in a Message for the main-looper handler. The handler alone
 * writes the connected flag and starts or stops the heartbeat. While connected, the heartbeat
 * re-checks the status every 5 seconds and disconnects once the device reports offline.
 */
package com.baidu.duer.smartmate.protocol.dlp.RemoteDlp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.protocol.dlp.RemoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.leon.parser.JsonHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteDlpClient {

    /**
     * Message codes for the handler: each notify method sends exactly one of these, and
     * handleMessage dispatches on it.
     */
    private static final int NOTIFY_WHAT_ON_OPEN = 0;
    private static final int NOTIFY_WHAT_ON_FAIL = 1;
    private static final int NOTIFY_WHAT_ON_CLOSE = 2;
    private static final int NOTIFY_WHAT_ON_MESSAGE = 3;
    private static final int NOTIFY_WHAT_ON_SEND = 4;

    /**
     * Bundle keys that carry the received JSON, and the send status with its original message,
     * into the handler.
     */
    private static final String KEY_ON_MESSAGE = "ON_MESSAGE";
    private static final String KEY_SEND_STATUS = "SEND_STATUS";
    private static final String KEY_SEND_MESSAGE = "SEND_MESSAGE";

    /**
     * 心跳间隔（毫秒）
     */
    private static final long HEART_BEAT_ITL = 5000;

    /**
     * The token, device id and uuid are fixed by the constructor and sent as headers on every
     * request.
     */
    private OkHttpClient httpClient = null;
    private String accessToken = null;
    private String deviceId = null;
    private String uuid = null;

    private IConnectionListener connectionListener = null;
    private IMessageListener messageListener = null;

    /**
     * The open receive stream, kept so closeResponse can end it; it is assigned on an OkHttp
     * callback thread.
     */
    private Response currentResponse = null;
    /**
     * Written only inside handleMessage on the main thread, and read by isConnected.
     */
    private boolean connected = false;
    /**
     * Each run starts an asynchronous status check and then reposts itself without waiting for the
     * answer. An offline answer calls disconnect, whose close message makes the handler remove the
     * pending repost.
     */
    private Runnable heartbeatTask  = new Runnable() {
        @Override
        public void run() {
            ConsoleLogger.logDebug(RemoteDlpClient.class, "Heartbeat");
            checkServerStatus(new IServerStatusListener() {
                @Override
                public void onOnline() {

                }

                @Override
                public void onOffline() {
                    disconnect();
                }
            });

            handler.postDelayed(this, HEART_BEAT_ITL);
        }
    };


    /**
     * Results of checkServerStatus; both methods are called on the OkHttp callback thread, not the
     * main thread.
     */
    public interface IServerStatusListener {

        void onOnline();

        void onOffline();

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_WHAT_ON_OPEN: {
                    // The flag is set before the listener runs, so isConnected is already true
                    // inside onConnected.
                    connected = true;
                    IConnectionListener listener = (IConnectionListener)msg.obj;
                    if (listener != null) {
                        listener.onConnected();
                    }

                    // handler.post runs the first heartbeat check right after this message instead
                    // of waiting 5 seconds.
                    startHeartbeat();
                    break;
                }
                case NOTIFY_WHAT_ON_FAIL: {
                    connected = false;
                    IConnectionListener listener = (IConnectionListener)msg.obj;
                    if (listener != null) {
                        listener.onConnectionFailed();
                    }

                    // Removes any pending heartbeat repost, so no status checks run after a failed
                    // connection.
                    stopHeartbeat();

                    break;
                }
                case NOTIFY_WHAT_ON_CLOSE: {
                    connected = false;
                    IConnectionListener listener = (IConnectionListener)msg.obj;
                    if (listener != null) {
                        listener.onDisconnected();
                    }

                    stopHeartbeat();

                    break;
                }
                case NOTIFY_WHAT_ON_MESSAGE: {
                    IMessageListener listener = (IMessageListener)msg.obj;
                    // The listener travels in msg.obj and the JSON travels in the Bundle; a null
                    // listener drops the message.
                    String message = msg.getData().getString(KEY_ON_MESSAGE);
                    if (listener != null) {
                        listener.onMessageReceived(message);
                    }
                    break;
                }
                case NOTIFY_WHAT_ON_SEND: {
                    ISendMessageHandler listener = (ISendMessageHandler)msg.obj;
                    if (listener != null) {
                        listener.onStatus(
                                (SendMessageStatus)msg.getData().getSerializable(KEY_SEND_STATUS),
                                msg.getData().getString(KEY_SEND_MESSAGE));
                    }
                    break;
                }
            }
        }
    };

    /**
     * Nothing goes over the network until connect is called. Each timeout is 24*60*60*1000 =
     * 86,400,000 ms, or 24 hours, so an idle receive stream is not cut off by the read timeout;
     * automatic retries are turned off.
     */
    public RemoteDlpClient(String accessToken, String deviceId, String uuid,
                           IConnectionListener connectionListener) {
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.uuid = uuid;
        this.connectionListener = connectionListener;

        httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * messageListener is read from the field each time a message arrives, so a later
     * setMessageListener call takes effect on an already open stream.
     */
    private MultipartParser.IMultipartParserListener createParserListener(
            final String deviceId, final IConnectionListener connectionListener) {
        return new MultipartParser.IMultipartParserListener() {
            @Override
            public void onMessage(String jsonBody) {
                ConsoleLogger.logDebug(RemoteDlpClient.class, "received json: " + jsonBody);
                notifyMessage(jsonBody, messageListener);
            }

            // The end of the stream is reported the same way as an explicit disconnect.
            @Override
            public void onClose() {
                // 连接已断开
                notifyDisconnected(connectionListener);
            }
        };
    }

    /**
     * An offline answer or a failed status request reports a connection failure, and no receive
     * stream is opened in that case.
     */
    public void connect() {
        checkServerStatus(new IServerStatusListener() {
            @Override
            public void onOnline() {
                receiveFromServer();
            }

            @Override
            public void onOffline() {
                notifyConnectionFailed(connectionListener);
            }
        });

    }

    /**
     * The close notification is posted even when no stream was open, so the listener gets
     * onDisconnected either way.
     */
    public void disconnect() {
        closeResponse();

        notifyDisconnected(connectionListener);
    }

    /**
     * Closing the response ends the body stream that the parser is blocked reading. Close errors
     * are ignored, and the field is not cleared afterwards.
     */
    public void closeResponse() {
        if (currentResponse != null) {
            try {
                currentResponse.close();
            } catch (Exception ignore) {
                // Do nothing
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendMessage(String message, ISendMessageHandler listener) {
        sendToServer(message, listener);
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Opens a GET whose response body stays open as the incoming message stream.
     */
    private void receiveFromServer() {
        // URL
        String urlRecv = EnvUtil.resolveUrl("https://dueros-rd-h2.baidu.com/dlp/proxy/recv_to_client");

        // The log id is rebuilt for every request, so each call carries its own timestamp.
        Request requestRecv = new Request.Builder()
                .url(urlRecv)
                .header("authorization", "Bearer " + accessToken)
                .header("dueros-device-id", deviceId)
                .header("uuid", uuid)
                .header("saiyalogid", createLogId())
                .build();

        httpClient.newCall(requestRecv).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyConnectionFailed(connectionListener);
                ConsoleLogger.logDebug(RemoteDlpClient.class, "recvToClient onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // A response with a non-2xx code is closed and reported as a connection failure
                // rather than as a disconnect.
                if (!response.isSuccessful()) {
                    response.close();
                    notifyConnectionFailed(connectionListener);
                    return;
                }
                // The response is stored before the connected notification goes out, so a
                // disconnect triggered from that callback can already close it.
                currentResponse = response;
                notifyConnected(connectionListener);

                ConsoleLogger.logInfo(RemoteDlpClient.class, "recvToClient onResponse: code=" + response.code()
                        + " message=" + response.message());

                MultipartParser parser = new MultipartParser(
                        createParserListener(deviceId, connectionListener));
                // The parse runs on this OkHttp thread and blocks it for as long as the stream
                // stays open; the boundary is taken from the response.
                parser.parse(response.body().byteStream(), MultipartParser.getBoundary(response), 0);
            }
        });
    }

    /**
     * Sends the JSON as a UTF-8 POST with the same headers; the listener later receives a status
     * together with the original JSON.
     */
    public void sendToServer(final String json, final ISendMessageHandler listener) {
        ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + json);

        // URL
        String urlSend = EnvUtil.resolveUrl("https://dueros-rd-h2.baidu.com/dlp/controller/send_to_server");

        MediaType contentType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody requestBody = RequestBody.create(contentType, json);
        Request requestSend = new Request.Builder()
                .url(urlSend)
                .header("authorization", "Bearer " + accessToken)
                .header("dueros-device-id", deviceId)
                .header("uuid", uuid)
                .header("saiyalogid", createLogId())
                .post(requestBody)
                .build();

        httpClient.newCall(requestSend).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + e.getMessage());
                notifySendStatus(SendMessageStatus.UNKNOWN, json, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + response.toString());
                // Only the code is read; closing the body frees its connection.
                response.close();
                // Only 204 counts as success: a 200 response, any other code, or an I/O failure
                // all report UNKNOWN.
                if (response.code() == 204) {
                    notifySendStatus(SendMessageStatus.SUCCESS, json, listener);
                } else {
                    notifySendStatus(SendMessageStatus.UNKNOWN, json, listener);
                }
            }
        });
    }

    /**
     * Returns without sending a request when the listener is null. The device counts as online
     * only when the body parses to a non-null ServerStatus whose getDeviceStatus is true.
     */
    public void checkServerStatus(final IServerStatusListener listener) {
        if (listener == null) {
            return;
        }

        // URL
        String urlServerStatus = EnvUtil.resolveUrl("https://dueros-rd-h2.baidu.com/dlp/controller/server_status");

        Request requestServerStatus = new Request.Builder()
                .url(urlServerStatus)
                .header("authorization", "Bearer " + accessToken)
                .header("dueros-device-id", deviceId)
                .header("uuid", uuid)
                .header("saiyalogid", createLogId())
                .build();
        httpClient.newCall(requestServerStatus).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onOffline();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed whatever the HTTP code, so an error page usually
                // fails to parse and is reported as offline.
                String content = response.body().string();
                ConsoleLogger.logInfo(RemoteDlpClient.class, "ServerStatus: " + content);

                try {
                    JsonHelper jsonHelper = new JsonHelper();
                    ServerStatus serverStatus = jsonHelper.fromJson(content, ServerStatus.class);
                    if(serverStatus != null && serverStatus.getDeviceStatus()){
                        listener.onOnline();
                    } else {
                        listener.onOffline();
                    }
                } catch (Exception e) {
                    ConsoleLogger.logExceptionWithMessage(RemoteDlpClient.class, content, e);
                    listener.onOffline();
                }
            }
        });
    }

    /**
     * Both methods act on the main-looper handler, and stopHeartbeat also cancels a repost that is
     * already queued.
     */
    private void startHeartbeat() {
        handler.post(heartbeatTask);
    }

    private void stopHeartbeat() {
        handler.removeCallbacks(heartbeatTask);
    }

    /**
     * These methods can be called from any thread; the listener is captured in msg.obj at post
     * time and invoked later on the main thread.
     */
    private void notifyConnected(IConnectionListener listener) {
        Message msg = handler.obtainMessage(NOTIFY_WHAT_ON_OPEN);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private void notifyConnectionFailed(IConnectionListener listener) {
        Message msg = handler.obtainMessage(NOTIFY_WHAT_ON_FAIL);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private void notifyDisconnected(IConnectionListener listener) {
        Message msg = handler.obtainMessage(NOTIFY_WHAT_ON_CLOSE);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private void notifyMessage(String json, IMessageListener messageListener) {
        Message msg = handler.obtainMessage(NOTIFY_WHAT_ON_MESSAGE);
        msg.obj = messageListener;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ON_MESSAGE, json);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void notifySendStatus(SendMessageStatus status, String message, ISendMessageHandler listener) {
        Message msg = handler.obtainMessage(NOTIFY_WHAT_ON_SEND);
        msg.obj = listener;
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SEND_STATUS, status);
        bundle.putString(KEY_SEND_MESSAGE, message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Device id plus the current time in milliseconds, for example "abc_12345" for device "abc" at
     * time 12345.
     */
    private String createLogId() {
        return deviceId + "_" + System.currentTimeMillis();
    }

}
