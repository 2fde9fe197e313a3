/*
 * Runs one pairing session: a Netty server on an OS-chosen port waits for the device, while a
 * broadcast loop sends the SSID and a config message carrying that port until a client connects or
 * 120 seconds pass. ServerHandler callbacks stop broadcasting, start a 60-second pair timer, reply
 * with the state and token, and queue a registration request. The volatile stateCode and stateMsg
 * are written from the Netty, timer and HTTP threads, and endConnection reads them to choose a
 * success or failure broadcast before stopping the service. start must follow construction, and
 * stop shuts down the executors and timers.
 */
package com.baidu.spil.sdk.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.IHeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.bean.account.AccountInfoBean;
import com.baidu.spil.sdk.network.bean.wifi.WifiInfoBean;
import com.baidu.spil.sdk.network.http.bean.SpeakerInfoBean;
import com.baidu.spil.sdk.network.netty.ServerHandler;
import com.baidu.spil.sdk.network.protocol.PairProtocolBean;
import com.baidu.spil.sdk.network.protocol.ProtocolFormatter;
import com.baidu.spil.sdk.network.utils.Util;
import com.baidu.spil.sdk.network.utils.WiFiConnectionUtil;
import com.broadcom.cooee.Cooee;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WiFiConnectionNIO implements IConnection, ServerHandler.SocketEventListener {

    /**
     * prepareConnection is the only place that sets this code, so a stateCode equal to it means no
     * error has overwritten the state yet.
     */
    private static final String SUCCESS_CODE = String.valueOf(200);

    /**
     * 配网结果通信线程池
     */
    private final ExecutorService tcpExecutor;

    /**
     * 开启Smartconfig广播线程池
     */
    private ExecutorService broadcastExecutor;

    /**
     * 注册线程池
     */
    private ExecutorService registerExecutor;

    /**
     * Fires once after 120 seconds unless onActive or stop cancels it first.
     */
    private Timer broadcastTimer;

    /**
     * Armed by onActive; it fires once after 60 seconds unless stop cancels it.
     */
    private Timer pairTimer;

    /**
     * 接受配网结果tcp端口号
     */
    private volatile int tcpPort;

    /**
     * 配网连接状态码
     */
    private volatile String stateCode;

    /**
     * 配网连接状态码信息
     */
    private volatile String stateMsg;

    /**
     * Stays null until handleTcpMessage parses the device data; onInactive checks this,
     * registration sends it as the body and the success broadcast carries it.
     */
    private SpeakerResult speakerResult;

    /**
     * Created on the constructing thread, so its messages are handled on that thread's Looper;
     * endConnection sets it to null.
     */
    private MyHandler handler;

    /**
     * 监听tcp端口, 从接收socket报文
     */
    private Runnable tcpServerRunnable;

    /**
     * 发送广播, 配网报文
     */
    private Runnable broadcastRunnable;

    /**
     * 注册speaker相关
     */
    private Runnable registerRunnable;

    /**
     * Volatile because the broadcast thread reads it while Netty callbacks and the timer thread
     * clear it.
     */
    private volatile boolean broadcasting;

    /**
     * Read once in prepareConnection; it is used by every Cooee.send call and reported to the
     * listener together with the port.
     */
    private int wifiChannel;

    private Gson gson = new Gson();

    /**
     * Receives the bound port and Wi-Fi channel once the server socket is listening.
     */
    public interface ListenTCPPortListener {
        void onListenTcpPort(int wifiChannel, int tcpPort);
    }

    /**
     * Only carries the listener; the message handling lives in the anonymous subclass built in
     * initHandler.
     */
    class MyHandler extends Handler {

        public ListenTCPPortListener listener;

        public MyHandler(ListenTCPPortListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Makes endConnection send the result broadcast and call stopSelf at most once, however many
     * timers or callbacks end the session.
     */
    private boolean connectionEnded = false;

    /**
     * 为true时不发送Smartconfig广播
     */
    private boolean tcpOnly;

    private Service service;

    private WifiInfoBean wifiInfo;

    private AccountInfoBean accountInfo;

    private Headers headers;

    /**
     * Only builds three single-thread executors, the runnables and the handler; nothing runs until
     * start. With tcpOnly true the broadcast thread still arms the 120-second timer and reports
     * SMART_CONFIG_BROADCAST_START, but it sends no packets.
     */
    public WiFiConnectionNIO(Service service, WifiInfoBean wifiInfo, AccountInfoBean accountInfo, Headers headers, ListenTCPPortListener listener, boolean tcpOnly) {
        this.tcpOnly = tcpOnly;

        this.service = service;
        this.wifiInfo = wifiInfo;
        this.accountInfo = accountInfo;
        this.headers = headers;

        tcpExecutor = Executors.newSingleThreadExecutor();
        broadcastExecutor = Executors.newSingleThreadExecutor();
        registerExecutor = Executors.newSingleThreadExecutor();
        initHandler(listener);
        initTcpRunnable();
        createBroadcastRunnable(tcpOnly);
        initRegisterRunnable();
    }

    private void initHandler(final ListenTCPPortListener listener) {
        //handler初始化
        handler = new MyHandler(listener) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.info("WiFiConnectionNIO", "handleMessage msg.what=" + msg.what);
                // NetworkingService passes a null listener, so in that use every message ends
                // here.
                if (null == listener) {
                    LogUtil.info("WiFiConnectionNIO", "listenTCPPortListener == null");
                    return;
                }
                switch (msg.what) {
                    // Posted by the TCP runnable after binding, with arg1 holding the port and
                    // arg2 the channel.
                    case 999000:
                        int port = msg.arg1;
                        int channel = msg.arg2;
                        LogUtil.info("WiFiConnectionNIO", "MSG_LISTEN_TCP_PORT=" + port + " ip=" + channel);
                        listener.onListenTcpPort(channel, port);
                        break;
                }
            }
        };
    }

    /**
     * 启动配网连接，包括tcp通信和广播发送
     */
    @Override
    public void start() {
        // Must come first: it resets the state to "200", which the later success checks compare
        // against, and it reads the channel used by the port message and the broadcasts.
        prepareConnection();
        // Set before the broadcast runnable is queued, so its loop condition holds on the first
        // check.
        broadcasting = true;
        if (null != tcpExecutor) {
            // 启动接收wifi配置结果Runnable
            tcpExecutor.execute(tcpServerRunnable);
        }
        if (null != broadcastExecutor) {
            // 启动发送广播Runnable
            broadcastExecutor.execute(broadcastRunnable);
        }
    }

    /**
     * 停止连接
     */
    @Override
    public void stop() {
        // shutdownNow interrupts the thread blocked in closeFuture().sync(); the resulting
        // exception reaches the TCP runnable's catch, which ends the connection.
        stopTcpListening();

        // Both the cleared flag and the interrupt from shutdownNow end the send loop.
        stopBroadcast();
        if (null != broadcastExecutor) {
            broadcastExecutor.shutdownNow();
        }
        if (null != registerExecutor) {
            registerExecutor.shutdownNow();
        }

        if (null != broadcastTimer) {
            cancelBroadcastTimer();
        }
        if (null != pairTimer) {
            cancelPairTimer();
        }
    }

    /**
     * The loop calls sendSmartConfig back to back; until the server thread sets tcpPort, each pass
     * only logs, so real packets start once binding is done.
     */
    private void createBroadcastRunnable(final boolean tcpOnly) {
        broadcastRunnable = new Runnable() {
            @Override
            public void run() {
                // Armed even in tcpOnly mode, so a session with no client still fails with "101"
                // after 120 seconds.
                startBroadcastTimer();
                broadcastState(NetworkingState.SMART_CONFIG_BROADCAST_START, null);
                while (!tcpOnly && broadcasting && !(Thread.currentThread().isInterrupted())) {
                    sendSmartConfig();
                }
            }
        };
    }

    private void initTcpRunnable() {
        tcpServerRunnable = new Runnable() { // 初始化通信用线程
            @Override
            public void run() {
                EventLoopGroup bossGroup = new NioEventLoopGroup();
                EventLoopGroup workerGroup = new NioEventLoopGroup();

                try {
                    ServerBootstrap b = new ServerBootstrap();
                    // Each accepted connection gets its own ServerHandler, which calls back into
                    // this object through SocketEventListener.
                    b.group(bossGroup, workerGroup)
                            .channel(NioServerSocketChannel.class)
                            .childHandler(new ChannelInitializer() {
                                @Override
                                protected void initChannel(Channel channel) throws Exception {
                                    initPipeline((SocketChannel) channel);
                                }

                                protected void initPipeline(SocketChannel ch) throws Exception {
                                    ch.pipeline().addLast(new ServerHandler(WiFiConnectionNIO.this));
                                }
                            })
                            .option(ChannelOption.SO_BACKLOG, 128)
                            .childOption(ChannelOption.SO_KEEPALIVE, true);

                    // Port 0 lets the OS pick a free port, and sync blocks until the bind
                    // finishes, so tcpPort is nonzero before the message is posted.
                    ChannelFuture f = b.bind(0).sync();
                    tcpPort = ((InetSocketAddress) f.channel().localAddress()).getPort();
                    LogUtil.debug("WiFiConnectionNIO", "mTCPPort = " + tcpPort);
                    Message message = handler.obtainMessage();
                    message.what = 999000;
                    message.arg1 = tcpPort;
                    message.arg2 = wifiChannel;
                    // 发送message，获取ServerSocket实际绑定端口号及使用channel
                    handler.sendMessage(message);

                    // Wait until the server socket is closed.
                    f.channel().closeFuture().sync();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Only a success state is replaced with "302"; an earlier error code is kept
                    // for the failure broadcast.
                    if (TextUtils.equals(stateCode, SUCCESS_CODE)) {
                        setCurrentState("302", "Socket Read or Write Exception.");
                    }
                    LogUtil.info("WiFiConnectionNIO", "initTCPRunnable endConnection");
                    endConnection();
                } finally {
                    // Runs on both normal close and failure, releasing both event loop groups.
                    workerGroup.shutdownGracefully();
                    bossGroup.shutdownGracefully();
                    LogUtil.debug("WiFiConnectionNIO", "mTCPRunnable finally");
                }

            }
        };
    }

    /**
     * enqueue returns at once and its callbacks run later on the HTTP client's thread. Both
     * callbacks notify tcpExecutor so the Netty thread waiting in onRead can continue.
     */
    private void initRegisterRunnable() {
        registerRunnable = new Runnable() {
            @Override
            public void run() {
                //发送注册请求
                CoreRetrofitCall coreRetrofitCall = new CoreRetrofitCall(new IHeaderInterceptor() {
                    @Override
                    public Headers getHeaders() {
                        return headers;
                    }
                });

                // Logs only whether an access token exists, never its value.
                LogUtil.debug(getClass().getSimpleName(), "token is " + (accountInfo.getToken().getAccessToken() == null ? "null" : "***"));
                // speakerResult was filled in by handleTcpMessage before this runnable was queued.
                coreRetrofitCall.postRequest(gson.toJson(speakerResult)).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Registration success is broadcast as a state change and does not alter
                        // stateCode.
                        handleRegisterResponse(response);
                        LogUtil.info("Statistics", "OnPairSuccess");
                        LogUtil.debug("WiFiConnectionNIO", "mRegisterRunnable response code = " + response.code());
                        synchronized (tcpExecutor) {
                            tcpExecutor.notify();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        setCurrentState("401", "Http Request Error.");
                        synchronized (tcpExecutor) {
                            tcpExecutor.notify();
                        }
                    }
                });
            }
        };
    }

    /**
     * 准备连接 获取wifi信道号
     */
    private void prepareConnection() {
        setCurrentState("200", "ok");
        wifiChannel = WiFiConnectionUtil.getWifiChannel(service);
    }

    private void sendSmartConfig() {
        // tcpPort is 0 until the server socket is bound, so nothing is sent before the device has
        // a port to connect back to.
        if (0 != tcpPort) {
            String ssid = wifiInfo.getName();
            String message = WiFiConnectionUtil.buildConfigMessage(wifiInfo.getPswd(), wifiInfo.getSecurity(), tcpPort, wifiInfo.getIsHidden());

            // Applied on every send, just before Cooee.send.
            Cooee.SetPacketInterval(10);
            Cooee.send(ssid, message, wifiChannel);
        } else {
            LogUtil.debug("WiFiConnectionNIO", "mTCPPort == 0");
        }
    }

    /**
     * Called from stop, the pair timer, onInactive and onException; shutting down an executor that
     * is already shut down has no further effect.
     */
    private void stopTcpListening() {
        LogUtil.info("WiFiConnectionNIO", "stopTCPListening");
        if (null != tcpExecutor) {
            tcpExecutor.shutdownNow();
        }
    }

    private void stopBroadcast() {
        broadcasting = false;
    }

    /**
     * Any earlier timer is cancelled first, so only one broadcast timeout is ever pending.
     */
    private void startBroadcastTimer() {
        if (null != broadcastTimer) {
            cancelBroadcastTimer();
        }
        broadcastTimer = new Timer();
        broadcastTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //广播超时
                setCurrentState("101", "Send Broadcast Timeout.");
                stopBroadcast();
                LogUtil.info("WiFiConnectionNIO", "startConnectTimer endConnection");
                endConnection();
            }
        }, 120000L);
    }

    private void cancelBroadcastTimer() {
        if (null != broadcastTimer) {
            broadcastTimer.cancel();
            broadcastTimer = null;
        }
    }

    /**
     * Once a client has connected, the device has 60 seconds before the state becomes "501" and
     * the server is shut down.
     */
    private void startPairTimer() {
        if (null != pairTimer) {
            cancelPairTimer();
        }
        pairTimer = new Timer();
        pairTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 配对超时
                setCurrentState("501", "Pair Timeout.");
                stopTcpListening();
                LogUtil.info("WiFiConnectionNIO", "startPairTimer endConnection");
                endConnection();
            }
        }, 60000L);
    }

    private void cancelPairTimer() {
        if (null != pairTimer) {
            pairTimer.cancel();
            pairTimer = null;
        }
    }

    /**
     * Replies with the current state; when that state is "200", formatMessage also adds the token
     * JSON. The reply is written as UTF-8 and flushed at once.
     */
    private void sendClientMessage(ChannelHandlerContext ctx) throws IOException {
        String sendMessage = formatMessage(stateCode, stateMsg);
        ByteBuf returnBuf = Unpooled.buffer();
        returnBuf.writeCharSequence(sendMessage, Charset.forName("utf-8"));
        ctx.writeAndFlush(returnBuf);
        LogUtil.debug("WiFiConnectionNIO", "send client message, length: " + (sendMessage == null ? 0 : sendMessage.length()));
    }

    /**
     * 配网结果Message, 主要包含设备识别码, 发送注册请求
     */
    private boolean handleTcpMessage(PairProtocolBean result) {
        LogUtil.verbose("WiFiConnectionNIO", "handleTcpMsg");
        // For example, code "200" with data that parses to a SpeakerResult leads to a rehashed uid
        // and a queued registration, and the true result makes onRead wait.
        if (result != null && result.getCode().equals(SUCCESS_CODE)) {
            LogUtil.verbose("WiFiConnectionNIO", "data is " + result.getData());
            try {
                speakerResult = gson.fromJson(result.getData(), SpeakerResult.class);
                if (speakerResult != null) {
                    String uid = accountInfo.getToken().getUid();
                    // The uid is replaced by the hash of uid plus deviceId, so a second success on
                    // the same account would hash the already-hashed value.
                    accountInfo.getToken().setUid(Util.hash(uid + speakerResult.getDeviceId()));
                    if (null != registerExecutor) {
                        broadcastState(NetworkingState.REGISTER_DEVICE_START, null);
                        try {
                            registerExecutor.execute(registerRunnable);
                            return true;
                        } catch (RejectedExecutionException e) {
                            e.printStackTrace();
                            // Queueing fails once stop has shut the register executor down; false
                            // keeps onRead from waiting.
                            return false;
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            if (result == null) {
                LogUtil.debug("WiFiConnectionNIO", "pairProtocolBean is null");
            } else {
                LogUtil.debug("WiFiConnectionNIO", "parseResult code != 200");
            }
        }

        // Reached for a null result, a non-200 code, malformed or null JSON data, or a null
        // register executor, and each of these leaves "303".
        setCurrentState("303", "Recevice Device Info error.");
        return false;
    }

    private void handleRegisterResponse(Response<ResponseBody> response) {
        // Retrofit gives a null body for responses that are not successful, and that case is
        // mapped to "401" below.
        ResponseBody body = response.body();
        try {
            if (null != body) {
                String responseBody = body.string();
                LogUtil.debug("WiFiConnectionNIO", "handleRegisterResponse is " + responseBody);
                SpeakerInfoBean speakerInfoBean = gson.fromJson(responseBody, SpeakerInfoBean.class);

                // A code of 0 counts as success, and speaker_id is read as a string from the data
                // object.
                if (speakerInfoBean != null && speakerInfoBean.getCode() == 0) {
                    String speakerId = speakerInfoBean.getData().getAsJsonObject().get("speaker_id").getAsString();
                    broadcastState(NetworkingState.REGISTER_DEVICE_SUCC, speakerId);
                } else {
                    setCurrentState("402", "Http Parameter Error." + (null == speakerInfoBean ? "response is null" : speakerInfoBean.getMsg()));
                }
            } else {
                setCurrentState("401", "Http Request Error.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            setCurrentState("401", "Http Request Error.");
        }
    }

    /**
     * Synchronized because timer threads, the Netty thread and the HTTP callbacks can all call it.
     */
    private synchronized void endConnection() {
        if (!connectionEnded) {
            LogUtil.info("WiFiConnectionNIO", "endConnection currentStateCode=" + stateCode);
            connectionEnded = true;

            if (TextUtils.equals(stateCode,SUCCESS_CODE)) {
                Intent intent = new Intent("networking_action_success");
                // The whole SpeakerResult is sent under the "device_id" extra.
                intent.putExtra("device_id", speakerResult);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                service.stopSelf();
            } else {
                Intent intent = new Intent("networking_action_fail");
                intent.putExtra("networking_error_code", stateCode);
                intent.putExtra("networking_error_msg", stateMsg);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                service.stopSelf();
            }
        }

        // Runs on every call, not only the first, dropping any pending port message.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Progress events for listeners; speakerId is added only when it is non-empty.
     */
    private void broadcastState(NetworkingState state, String speakerId) {
        Intent stateChanged = new Intent("networking_action_state_change");
        stateChanged.putExtra("networking_state", state);
        if (!TextUtils.isEmpty(speakerId)) {
            stateChanged.putExtra("speakerId", speakerId);
        }
        LocalBroadcastManager.getInstance(service).sendBroadcast(stateChanged);
    }

    /**
     * Example: with state "200" and a token, the reply is ("200", "ok", tokenJson) and
     * SEND_USER_INFO is broadcast. With a null token, getTokenJson returns "", the state becomes
     * "403" and the reply carries "403" with empty JSON. Any other code is sent with empty JSON.
     */
    private String formatMessage(String code, String msg) {
        LogUtil.verbose(getClass().getSimpleName(), "msg is " + msg);
        String finalMessage;

        if (TextUtils.equals(code,SUCCESS_CODE)) {
            String tokenJson = getTokenJson();
            LogUtil.verbose(getClass().getSimpleName(), "body is " + (TextUtils.isEmpty(tokenJson) ? "empty" : "***"));
            if (TextUtils.equals("", tokenJson)) {
                setCurrentState("403", "Token is Null.");
                finalMessage = encodeMessage(stateCode, stateMsg, "");
            } else {
                broadcastState(NetworkingState.SEND_USER_INFO, null);
                finalMessage = encodeMessage(code, msg, tokenJson);
            }
        } else {
            finalMessage = encodeMessage(code, msg, "");
        }
        return finalMessage;
    }

    /**
     * ProtocolFormatter.encode builds the wire text; onRead uses ProtocolFormatter.decode for the
     * opposite direction.
     */
    private String encodeMessage(String code, String msg, String json) {
        LogUtil.verbose(getClass().getSimpleName(), "tcpSendFormat " + (TextUtils.isEmpty(json) ? "" : "***"));
        PairProtocolBean pairProtocolBean = new PairProtocolBean(code, msg, json);
        return ProtocolFormatter.encode(pairProtocolBean);
    }

    /**
     * 获取token json
     */
    private String getTokenJson() {
        // An empty string tells formatMessage that no token exists.
        SpeakerToken token = accountInfo.getToken();
        return token == null ? "" : gson.toJson(token);
    }

    /**
     * Code and message are two separate volatile writes, so a reader on another thread can briefly
     * see a new code with the old message.
     */
    private void setCurrentState(String code, String msg) {
        LogUtil.info("WiFiConnectionNIO", "setCurrentState=" + code);
        this.stateCode = code;
        this.stateMsg = msg;
    }

    /**
     * The first client connection moves the session from broadcasting to pairing: the broadcast
     * loop and its timeout stop and the 60-second pair timer starts.
     */
    @Override
    public void onActive() {
        LogUtil.info("Statistics", "OnSocketConnected");
        LogUtil.info("WiFiConnectionNIO", "onClientConnected");
        broadcastState(NetworkingState.ACCEPT_SOCKET_CLIENT, null);
        stopBroadcast();
        cancelBroadcastTimer();
        startPairTimer();
    }

    @Override
    public void onRead(ChannelHandlerContext ctx, ByteBuf byteBuf) {
        LogUtil.info("WiFiConnectionNIO", "onReadFromClient");
        try {
            // Whatever this read delivered is decoded as one UTF-8 message.
            byte[] bytes = new byte[byteBuf.readableBytes()];
            byteBuf.readBytes(bytes);
            String originMsg = new String(bytes, "utf-8");
            LogUtil.debug("WiFiConnectionNIO", "message from box : " + originMsg);

            if (!TextUtils.isEmpty(originMsg)) {
                PairProtocolBean result = ProtocolFormatter.decode(originMsg);
                // A missing or non-200 message still gets a reply, carrying "303".
                if (result == null || !SUCCESS_CODE.equals(result.getCode())) {
                    setCurrentState("303", "Recevice Device Info error.");
                }
                // The device receives the reply, with the token or an error, before its data is
                // processed for registration.
                sendClientMessage(ctx);
                //处理tcp client msg
                synchronized (tcpExecutor) {
                    if (handleTcpMessage(result)) {
                        tcpExecutor.wait();
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            setCurrentState("302", "Socket Read or Write Exception.");
            endConnection();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            setCurrentState("303", "Recevice Device Info error.");
            endConnection();
        } catch (IOException e) {
            e.printStackTrace();
            setCurrentState("302", "Socket Read or Write Exception.");
            endConnection();
        }finally {
            LogUtil.info("WiFiConnectionNIO", "onReadFromClient endConnection");
        }
    }

    /**
     * Ends the session after each read burst; endConnection does its work only once.
     */
    @Override
    public void onReadComplete() {
        LogUtil.info("WiFiConnectionNIO", "onReadComplete");
        endConnection();
    }

    @Override
    public void onInactive() {
        // A disconnect before any valid device info arrived turns a success state into "303".
        if (speakerResult == null && TextUtils.equals(stateCode, SUCCESS_CODE)) {
            setCurrentState("303", "Recevice Device Info error.");
        }
        stopTcpListening();
        LogUtil.info("WiFiConnectionNIO", "onClientDisconnceted endConnection");
        endConnection();
    }

    @Override
    public void onException() {
        // Any socket exception fails the session with "301".
        stopTcpListening();
        setCurrentState("301", "Socket Connect Exception.");
        LogUtil.info("WiFiConnectionNIO", "onSocketException endConnection");
        endConnection();
    }
}
