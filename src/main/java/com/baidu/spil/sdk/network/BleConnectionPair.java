/*
 * Runs one pairing session between a speaker box and the user's account, driven by callbacks from
 * the Bluetooth service. start() resets state and asks the listener, through the handler, to open
 * a port. onReadFromClient decodes the box's message, broadcasts the user's token, parses the
 * device info and queues an HTTP registration. onReadComplete then blocks on the tcpExecutor
 * monitor until a registration result is stored in resultCode, and endConnection reports success
 * or failure exactly once before stopping the service. stop() shuts every executor down, so the
 * object cannot be started again afterwards.
 */
package com.baidu.spil.sdk.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.IHeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.bean.account.AccountInfoBean;
import com.baidu.spil.sdk.network.bean.wifi.WifiInfoBean;
import com.baidu.spil.sdk.network.ble.BLEService;
import com.baidu.spil.sdk.network.http.bean.SpeakerInfoBean;
import com.baidu.spil.sdk.network.protocol.PairProtocolBean;
import com.baidu.spil.sdk.network.protocol.ProtocolFormatter;
import com.baidu.spil.sdk.network.utils.Util;
import com.baidu.spil.sdk.network.utils.WiFiConnectionUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class BleConnectionPair {

    /**
     * The string "200" is both the success status expected in the box's protocol message and the
     * stateCode that endConnection and onReadComplete treat as a successful pairing.
     */
    private static final String successCode = String.valueOf(200);

    /**
     * Runs the port request, and also serves as the monitor that onReadComplete waits on and the
     * registration paths notify.
     */
    private final ExecutorService tcpExecutor;
    private ExecutorService registerExecutor;
    private ExecutorService listenExecutor;

    private Service service;
    private boolean enabled;
    private Headers headers;
    private AccountInfoBean accountInfo;
    private WifiInfoBean wifiInfo;
    private MyHandler handler;
    /**
     * Stays null until the registration outcome is known: "200" on success, "401" or "402" on
     * failure. A non-null value lets onReadComplete skip waiting.
     */
    private volatile String resultCode;
    private Runnable tcpRunnable, registerRunnable;
    /**
     * One-shot guard so endConnection sends its outcome broadcast and calls stopSelf only the
     * first time it runs.
     */
    private boolean ended;
    private Gson gson = new Gson();
    private long registerStartTime;
    private long registerTime;
    private int wifiStatus;
    /**
     * Current outcome code and text. The code starts at "200" and is overwritten by every failure
     * path; endConnection and the end-ack broadcast read it to decide success.
     */
    private volatile String stateCode, stateMessage;
    private SpeakerResult speakerResult;
    /**
     * Set true by start and cleared when a client connects or stop runs.
     */
    private volatile boolean running;
    private PairProtocolBean protocolBean = null;

    private Runnable readRunnable;

    /**
     * Builds a session with no Wi-Fi info, account, headers or listener. The handler then drops
     * every message, and registration would fail on the null accountInfo.
     */
    public BleConnectionPair(Service service) {
        this(service, null, null, null, null, true);
    }

    public BleConnectionPair(Service service, WifiInfoBean wifiInfoBean, AccountInfoBean accountInfo,
            Headers headers, ListenTCPPortListener tcpPortListener, boolean enabled) {
        this.ended = false;
        this.enabled = enabled;
        this.service = service;
        this.wifiInfo = wifiInfoBean;
        this.accountInfo = accountInfo;
        this.headers = headers;
        tcpExecutor = Executors.newSingleThreadExecutor();
        listenExecutor = Executors.newSingleThreadExecutor();
        registerExecutor = Executors.newSingleThreadExecutor();
        // The handler uses the no-argument Handler constructor, which binds it to the calling
        // thread's Looper, so this constructor must run on a thread that has one.
        initHandler(tcpPortListener);
        initTcpRunnable();
        initRegisterRunnable();
    }

    private void initHandler(final ListenTCPPortListener listener) {
        // Converts message 999000 into a listener call, passing arg2 as the IP and arg1 as the
        // port. Messages are ignored when no listener was supplied.
        handler = new MyHandler(listener) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.info("BleConnectionPair", "handleMessage msg.what=" + msg.what);
                if (listener == null) {
                    LogUtil.info("BleConnectionPair", "listenTCPPortListener == null");
                    return;
                }
                switch (msg.what) {
                    case 999000:
                        int port = msg.arg1;
                        int ip = msg.arg2;
                        LogUtil.info("BleConnectionPair",
                                "MSG_LISTEN_TCP_PORT=" + port + " ip=" + ip);
                        listener.onListenTCPPort(ip, port);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * The state is reset before the port request is queued, so a session that is reused starts
     * from "200" with no stale resultCode.
     */
    public void start() {
        resetState();
        running = true;
        if (tcpExecutor != null) {
            tcpExecutor.execute(tcpRunnable);
        }

        if (listenExecutor != null && readRunnable != null) {
            listenExecutor.execute(readRunnable);
        }

    }

    /**
     * shutdownNow interrupts a thread blocked in onReadComplete's wait only if that wait runs on
     * one of these executors. A later start would be rejected by the shut-down tcpExecutor.
     */
    public void stop() {
        stopTcpListening();
        stopRunning();
        if (listenExecutor != null) {
            listenExecutor.shutdownNow();
        }
        if (registerExecutor != null) {
            registerExecutor.shutdownNow();
        }
    }


    private void initTcpRunnable() {
        // Posts message 999000 with port 0 and IP 0 to the handler. If posting throws, the session
        // ends with state "302".
        tcpRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    Message msg = handler.obtainMessage();
                    msg.what = 999000;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    handler.sendMessage(msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                    setCurrentState("302", "Socket Read or Write Exception.");
                    LogUtil.info("BleConnectionPair", "initTCPRunnable endConnection");
                    endConnection();
                } finally {
                    LogUtil.debug("BleConnectionPair", "mTCPRunnable finally");
                }

            }
        };
    }

    private void initRegisterRunnable() {
        registerRunnable = new Runnable() {
            @Override
            public void run() {

                // Registration sends the headers captured at construction with every request made
                // by this call.
                IHeaderInterceptor interceptor = new IHeaderInterceptor() {
                    @Override
                    public Headers getHeaders() {
                        return headers;
                    }
                };

                CoreRetrofitCall coreCall = new CoreRetrofitCall(interceptor);
                // Throws if accountInfo or its token is null. Because that happens on
                // registerExecutor's thread, the error escapes the task, and resultCode stays null
                // unless set elsewhere.
                String accessToken = accountInfo.getToken().getAccessToken();
                LogUtil.debug(getClass().getSimpleName(),
                        "token is " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));
                Call<ResponseBody> call = coreCall.postRequest(gson.toJson(speakerResult));

                // The version is read before enqueueing so the callback does not depend on
                // speakerResult, which could be replaced by a later message.
                final int version = speakerResult.getVersion();
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        // Records the elapsed time since handleTcpMessage stamped
                        // registerStartTime. handleRegisterResponse sets resultCode before the
                        // notify, so a waiting onReadComplete sees the result when it wakes.
                        registerTime = System.currentTimeMillis() - registerStartTime;
                        handleRegisterResponse(response);
                        LogUtil.info("BleConnectionPair" + BLEService.TAG,
                                "register onSuccess registerTime = " + registerTime);
                        LogUtil.info("Statistics", "OnPairSuccess");
                        LogUtil.debug("BleConnectionPair" + BLEService.TAG,
                                "mRegisterRunnable response code = " + response.code());
                        synchronized (tcpExecutor) {
                            tcpExecutor.notify();
                        }
                        // Only boxes reporting protocol version 2 or higher get the extra
                        // register-success broadcast.
                        if (version >= 2) {
                            final Intent intent = new Intent(
                                    "com.baidu.spil.blegattclient.ACTION_GATT_SEND_REGISTE_SUCCESS");
                            service.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        registerTime = System.currentTimeMillis() - registerStartTime;
                        t.printStackTrace();
                        LogUtil.info("BleConnectionPair" + BLEService.TAG,
                                "register onFailure registerTime = " + registerTime);
                        Toast.makeText(service, "抱歉网络异常，注册失败了", Toast.LENGTH_LONG)
                                .show();

                        // Network failure sets state and resultCode to "401" and wakes
                        // onReadComplete, which then reports failure.
                        setCurrentState("401", "Http Request Error.");
                        resultCode = "401";
                        synchronized (tcpExecutor) {
                            tcpExecutor.notify();
                        }
                    }
                });

            }
        };
    }


    /**
     * The Wi-Fi IP address is read here for each session and stored as an int in wifiStatus.
     */
    private void resetState() {
        resultCode = null;
        setCurrentState("200", "ok");
        wifiStatus = WiFiConnectionUtil.getWifiIpAddress(service);
    }

    private void stopTcpListening() {
        LogUtil.info("BleConnectionPair", "stopTCPListening");
        if (tcpExecutor != null) {
            tcpExecutor.shutdownNow();
        }
    }


    private void stopRunning() {
        running = false;
    }

    /**
     * Sends the encoded reply to the Bluetooth layer as UTF-8 bytes in a broadcast limited to this
     * app's package. buildMessage includes the token only while stateCode is still "200".
     */
    private void sendUserInfo() {
        String sendMessage = buildMessage(stateCode, stateMessage);
        byte[] byteArray = sendMessage.getBytes(Charset.forName("utf-8"));
        LogUtil.debug("BleConnectionPair", "send client message length: " + byteArray.length);

        final Intent intent = new Intent("com.baidu.spil.blegattclient.ACTION_GATT_SEND_USER_INFO");
        intent.setPackage(service.getPackageName());
        intent.putExtra("com.baidu.spil.blegattclient.EXTRA_DATA", byteArray);
        service.sendBroadcast(intent);
    }

    /**
     * Validates the box's protocol message, parses its data into a SpeakerResult, folds the device
     * id into the account uid and queues registration. It returns true only when registration was
     * queued. Failures set state "303", or "401" if the executor rejects the task. Exceptions
     * other than JsonSyntaxException, such as a null token, propagate to onReadFromClient.
     */
    private boolean handleTcpMessage(PairProtocolBean protocolBean) {
        LogUtil.info("BleConnectionPair", "handleTcpMsg");
        if (protocolBean == null || !protocolBean.getCode().equals(successCode)) {
            if (protocolBean == null) {
                LogUtil.debug("BleConnectionPair", "pairProtocolBean is null");
            } else {
                LogUtil.debug("BleConnectionPair", "parseResult code != 200");
            }
            setCurrentState("303", "Recevice Device Info error.");
            return false;
        }
        LogUtil.info("BleConnectionPair", "data is " + protocolBean.getData());
        try {
            speakerResult = gson.fromJson(protocolBean.getData(), SpeakerResult.class);
            if (speakerResult == null) {
                setCurrentState("303", "Recevice Device Info error.");
                return false;
            }
            String uid = accountInfo.getToken().getUid();
            // The stored uid is replaced by the encoding of the old uid followed by the device id.
            // With uid "u1" and device id "d9", for example, encodeUid receives "u1d9". A second
            // message in the same session would therefore append to an already encoded value.
            accountInfo.getToken().setUid(Util.encodeUid(uid + speakerResult.getDeviceId()));
            if (null != registerExecutor) {
                broadcastState(NetworkingState.REGISTER_DEVICE_START, null);
                try {
                    LogUtil.info("BleConnectionPair" + BLEService.TAG, "register onStart...");
                    // The timestamp is taken just before queueing, so registerTime includes any
                    // time the task waits in the executor.
                    registerStartTime = System.currentTimeMillis();
                    registerExecutor.execute(registerRunnable);
                    return true;
                } catch (RejectedExecutionException e) {
                    LogUtil.debug("BleConnectionPair", "handleTcpMsg " + e.toString());
                    setCurrentState("401", "Http Request Error.");
                    return false;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Reached only when the JSON cannot be parsed or registerExecutor is null.
        setCurrentState("303", "Recevice Device Info error.");
        return false;
    }

    /**
     * A success needs a body that parses with code 0 and carries data.speaker_id. For example,
     * {"code":0,"data":{"speaker_id":"s1"}} broadcasts REGISTER_DEVICE_SUCC with "s1" and sets
     * resultCode to "200" while leaving stateCode untouched. Every other case sets state and
     * resultCode to "402" with a message.
     */
    private void handleRegisterResponse(Response<ResponseBody> response) {
        String errorMsg = "body = null";
        ResponseBody body = response.body();
        if (body != null) {
            try {
                String data = body.string();
                LogUtil.debug("BleConnectionPair",
                        "handleRegisterResponse is " + data);

                SpeakerInfoBean speakerInfo = gson.fromJson(data, SpeakerInfoBean.class);
                if (speakerInfo != null && speakerInfo.getCode() == 0) {
                    // A missing data or speaker_id field throws a RuntimeException here, which the
                    // handler below turns into "Http Parameter Error.".
                    String speakerId = speakerInfo.getData().getAsJsonObject().get("speaker_id")
                            .getAsString();
                    broadcastState(NetworkingState.REGISTER_DEVICE_SUCC, speakerId);
                    resultCode = successCode;
                    return;
                }
                errorMsg = "Http Parameter Error." + (speakerInfo == null
                        ? "response is null" : speakerInfo.getMsg());
            } catch (IOException e) {
                LogUtil.debug("BleConnectionPair", "handleRegisterResponse " + e.toString());
                errorMsg = "IOException";
            } catch (RuntimeException e) {
                LogUtil.debug("BleConnectionPair", "handleRegisterResponse " + e.toString());
                errorMsg = "Http Parameter Error.";
            }
        }
        LogUtil.info("BleConnectionPair", "handleRegisterResponse errorMsg=" + errorMsg);
        setCurrentState("402", errorMsg);
        resultCode = "402";
    }

    /**
     * Synchronized with the ended flag, so concurrent callers (the read path, the TCP task and
     * onReadComplete) produce one local outcome broadcast and one stopSelf. The handler is cleared
     * on every call, which drops any pending port message.
     */
    private synchronized void endConnection() {
        if (!ended) {
            LogUtil.info("BleConnectionPair", "endConnection currentStateCode=" + stateCode);
            ended = true;
            if (successCode.equals(stateCode)) {
                Intent intent = new Intent("networking_action_success");
                // The whole SpeakerResult is attached under the "device_id" key, so SpeakerResult
                // must be storable as an Intent extra.
                intent.putExtra("device_id", speakerResult);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                service.stopSelf();
            } else {
                Intent intent = new Intent("networking_action_fail");
                intent.putExtra("networking_error_code", stateCode);
                intent.putExtra("networking_error_msg", stateMessage);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                service.stopSelf();
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    private void broadcastState(NetworkingState state, String speakerId) {

        Intent intent = new Intent("networking_action_state_change");
        intent.putExtra("networking_state", state);
        if (!TextUtils.isEmpty(speakerId)) {
            intent.putExtra("speakerId", speakerId);
        }
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);

    }

    /**
     * Chooses the reply payload. A "200" code carries the token JSON and announces SEND_USER_INFO;
     * a missing token switches the state to "403" and sends that code with empty data. Any other
     * code is sent with empty data.
     */
    private String buildMessage(String code, String msg) {
        LogUtil.info(getClass().getSimpleName(), "msg is " + msg);
        String sendMessage;
        if (successCode.equals(code)) {
            String data = getTokenJson();
            LogUtil.info(getClass().getSimpleName(),
                    "body is " + (TextUtils.isEmpty(data) ? "empty" : "set"));
            if (TextUtils.isEmpty(data)) {
                setCurrentState("403", "Token is Null.");
                sendMessage = formatTcpMessage(stateCode, stateMessage, "");
            } else {
                broadcastState(NetworkingState.SEND_USER_INFO, null);
                sendMessage = formatTcpMessage(code, msg, data);
            }
        } else {
            sendMessage = formatTcpMessage(code, msg, "");
        }
        return sendMessage;
    }

    private String formatTcpMessage(String code, String msg, String data) {
        LogUtil.info(getClass().getSimpleName(),
                "tcpSendFormat " + (TextUtils.isEmpty(data) ? "empty" : "set"));
        return ProtocolFormatter.encode(new PairProtocolBean(code, msg, data));
    }

    private String getTokenJson() {
        SpeakerToken token = accountInfo.getToken();
        return token == null ? "" : gson.toJson(token);
    }

    private void setCurrentState(String stateCode, String stateMessage) {
        LogUtil.info("BleConnectionPair", "setCurrentState=" + stateCode);
        this.stateCode = stateCode;
        this.stateMessage = stateMessage;
    }

    /**
     * Marks the client as accepted by broadcasting ACCEPT_SOCKET_CLIENT and clearing running.
     * onReadFromClient calls it for every message.
     */
    public void onClientConnected() {
        LogUtil.info("Statistics", "OnSocketConnected");
        LogUtil.info("BleConnectionPair", "onClientConnected");
        broadcastState(NetworkingState.ACCEPT_SOCKET_CLIENT, null);
        stopRunning();
    }


    /**
     * sendUserInfo runs before handleTcpMessage, so the token reply is built while the state is
     * still "200" from resetState. When registration cannot be queued, resultCode "401" is set and
     * the monitor notified so onReadComplete does not wait forever. An empty message is ignored
     * apart from the connect broadcast.
     */
    public void onReadFromClient(String msg) {
        onClientConnected();
        LogUtil.info("BleConnectionPair", "onReadFromClient");
        try {
            LogUtil.debug("BleConnectionPair", "message from box : " + msg);
            if (!TextUtils.isEmpty(msg)) {
                protocolBean = ProtocolFormatter.decode(msg);
                LogUtil.info("BleConnectionPair",
                        "onReadFromClient bean=" + protocolBean);
                if (protocolBean == null) {
                    // A message that cannot be decoded is routed to the catch below, which ends
                    // the session with "302".
                    throw new Exception("onReadFromClient bean = null");
                }
                sendUserInfo();
                boolean handleTcpMsg = handleTcpMessage(protocolBean);
                LogUtil.info("BleConnectionPair",
                        "onReadFromClient handleTcpMsg=" + handleTcpMsg);
                if (!handleTcpMsg) {
                    resultCode = "401";
                    synchronized (tcpExecutor) {
                        tcpExecutor.notify();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("BleConnectionPair", e.toString());
            setCurrentState("302", "Socket Read or Write Exception.");
            endConnection();
        }
    }


    /**
     * A code other than "200" ends the session with that code as the state. Otherwise this waits
     * for the registration result and then ends the session. Either way, the box gets an end-ack
     * whose flag is true only if the final state is "200".
     */
    public void onReadComplete(String codeBase) {
        LogUtil.info("BleConnectionPair", "onReadComplete" + codeBase);

        if (!"200".equals(codeBase)) {
            setCurrentState(codeBase, "Socket Read or Write Exception.");
            endConnection();
        } else {

            try {
                synchronized (tcpExecutor) {
                    // The null check and the wait happen while holding the monitor that the
                    // callbacks must acquire to notify, so a result that arrives after the check
                    // cannot be missed. A result already stored skips the wait entirely.
                    if (resultCode == null) {
                        LogUtil.info("BleConnectionPair",
                                "onReadComplete mTCPExecutor. wait... ");
                        tcpExecutor.wait();
                    }
                }

                endConnection();

            } catch (Exception e) {
                e.printStackTrace();
                setCurrentState("302", "Socket Read or Write Exception.");
                endConnection();
            }
        }
        Intent intent = new Intent("com.baidu.spil.blegattclient.ACTION_GATT_SEND_BOX_END_ACK");
        if (successCode.equals(stateCode)) {
            intent.putExtra("com.baidu.spil.blegattclient.EXTRA_DATA", true);
        } else {
            intent.putExtra("com.baidu.spil.blegattclient.EXTRA_DATA", false);
        }
        service.sendBroadcast(intent);

    }

    /**
     * Receives the IP and port that the handler unpacks from message 999000.
     */
    public interface ListenTCPPortListener {
        void onListenTCPPort(int serverIp, int serverPort);

    }

    class MyHandler extends Handler {
        public ListenTCPPortListener listener;

        public MyHandler(ListenTCPPortListener listener) {
            this.listener = listener;
        }

    }

}
