/*
 * Represents one device. It holds the descriptive fields that are written to a Parcel, to JSON
 * with Gson, and to Java serialization, plus the live connection objects used to talk to the
 * device. The two-string constructor builds the DlpClient, ConnectionManager and
 * ControllerManager. Incoming messages then flow from DlpClient into ControllerManager.dispatch,
 * and outgoing ones go back through DlpClient. The device registers itself as a connection
 * listener, so after a failure or disconnect it schedules delayed reconnects on the main thread.
 * The shared counter and flag allow this only while retries remain and disconnect has not been
 * called.
 */
package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.DlpClient;
import com.baidu.duer.smartmate.proxy.ConnectionManager;
import com.baidu.duer.smartmate.proxy.ConnectionStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Equality and hash code depend only on deviceId. Two instances with the same id are equal even if
 * every other field differs.
 */
@NotProguard
public class DuerDevice implements Parcelable, IConnectionListener, Serializable, Cloneable {
    /**
     * 连接超时时间(单位为毫秒,不能为负数)
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10000;

    /**
     * Delay in milliseconds between a failure or disconnect and the queued reconnect attempt.
     */
    private static final int RECONNECT_DELAY = 2000;

    /**
     * These 15 descriptive fields are package-private. They are the only state that the Parcel
     * constructor, writeToParcel and fromJson carry over.
     */
    String deviceId;
    String appId;
    String clientId;
    String ip;
    int port;
    String macAddress;
    byte appProtocolVersion;
    String deviceName;
    String deviceVersion;
    String type;
    String softwareVersion;
    String systemVersion;
    String tone;
    String ssid;
    String ownerUserid;

    /**
     * The runtime objects are transient, so Java serialization and the plain Gson in toJson leave
     * them out. A restored copy has them null.
     */
    @Expose(deserialize = false, serialize = false)
    private transient Context mApplicationContext = null;

    @Expose(deserialize = false, serialize = false)
    private transient ConnectionManager mConnectionManager = null;

    @Expose(deserialize = false, serialize = false)
    private transient ControllerManager mControllerManager = null;

    @Expose(deserialize = false, serialize = false)
    private transient DlpClient mDlpClient = null;

    /**
     * Retry budget. The default of 0 disables automatic reconnects. The counter is shared by
     * failures and disconnects, and connect and reset set it back to 0.
     */
    private int mMaxReconnectTimes = 0;
    private int mCurrentReconnectTimes = 0;

    /**
     * Set by disconnect and cleared by connect and reset. While it is true, neither connection
     * callback schedules a reconnect.
     */
    private boolean isRequestToDisconnect = false;

    /**
     * Bound to the main looper, so delayed reconnects run on the UI thread. disconnect removes
     * everything still queued here.
     */
    private transient Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed to the DlpClient so that every received message reaches onMessage and from there the
     * ControllerManager.
     */
    private transient IMessageListener mMessageListener = new IMessageListener() {
        @Override
        public void onMessageReceived(String msg) {
            DuerDevice.this.onMessage(msg);
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them. No DlpClient or managers are
     * created here, so isConnected returns false on such an instance.
     */
    protected DuerDevice(Parcel in) {
        deviceId = in.readString();
        appId = in.readString();
        clientId = in.readString();
        ip = in.readString();
        port = in.readInt();
        macAddress = in.readString();
        appProtocolVersion = in.readByte();
        deviceName = in.readString();
        deviceVersion = in.readString();
        type = in.readString();
        softwareVersion = in.readString();
        systemVersion = in.readString();
        tone = in.readString();
        ssid = in.readString();
        ownerUserid = in.readString();
    }

    /**
     * The order of these steps matters. The DlpClient gets its listener first, the
     * ConnectionManager wraps that client, the device registers itself so its reconnect callbacks
     * fire, and the ControllerManager is keyed to the deviceId as it is now.
     */
    DuerDevice(@NonNull String deviceId, @NonNull String clientId) {
        this.deviceId = deviceId;
        this.clientId = clientId;
        mDlpClient = new DlpClient();
        mDlpClient.setMessageListener(mMessageListener);

        mConnectionManager = new ConnectionManager(mDlpClient);
        registerConnectionListener(this);

        mControllerManager = new ControllerManager(deviceId);
    }

    /**
     * 返回设备标识.
     *
     * @return 设备标识
     */
    public String getDeviceId() {
        return deviceId;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 返回设备ip地址
     *
     * @return 设备当前的ip地址
     */
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 获取此设备所处的ssid.
     * @return ssid
     */
    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * 返回当前连接设备的端口值.
     *
     * @return 当前连接端口号
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 返回设备的mac地址.
     *
     * @return 设备的mac地址
     */
    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * 返回appId.
     *
     * @return appId
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 返回当前设备支持的应用协议版本号.
     *
     * @return 当前设备支持的应用协议版本号
     */
    public byte getAppProtocolVersion() {
        return appProtocolVersion;
    }

    public void setAppProtocolVersion(byte appProtocolVersion) {
        this.appProtocolVersion = appProtocolVersion;
    }

    /**
     * 返回设备名称.
     *
     * @return 设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 获取设备种类.
     *
     * @return 设备的种类
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取设备的版本号.
     *
     * @return 版本号
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * 获取设备的拥有者id.
     *
     * @return 设备拥有者的id
     */
    public String getOwnerUserid() {
        return ownerUserid;
    }

    public void setOwnerUserid(String ownerUserid) {
        this.ownerUserid = ownerUserid;
    }

    /**
     * 获取设备版本.
     * @return 设备版本
     */
    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String mClientId) {
        this.clientId = mClientId;
    }

    /**
     * 返回是否已连接
     */
    public boolean isConnected() {
        // The null check covers instances built from a Parcel, which have no connection manager.
        return mConnectionManager != null
                && mConnectionManager.isConnected();
    }

    /**
     * 连接设备
     *
     * @return :是否启动连接服务
     */
    public boolean connect(Context context) {
        // Connects with no extra listener and the default timeout of 10000 ms.
        return connect(context, null, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * 连接设备
     *
     * @param connectionListener: 连接结果的监听器
     * @return :是否启动连接服务
     */
    public boolean connect(Context context, IConnectionListener connectionListener) {
        return connect(context, connectionListener, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * 连接设备
     *
     * @param connectionListener: 连接结果的监听器
     * @param timeout: 连接超时时间(单位为毫秒,不能为负数)
     * @return :是否启动连接服务
     */
    public boolean connect(Context context, IConnectionListener connectionListener, int timeout) {
        // A null context or a negative timeout returns false before any listener is registered or
        // any state changes.
        if (context == null || timeout < 0) {
            return false;
        }

        if (connectionListener != null) {
            // Extra listeners build up across calls until they are removed or reset clears them.
            registerConnectionListener(connectionListener);
        }
        ConsoleLogger.logDebug(DuerDevice.class, "connect to server");

        // The application context is kept rather than the caller's context, because delayed
        // reconnects reuse it after the call returns.
        mApplicationContext = context.getApplicationContext();

        // Each explicit connect clears the disconnect request and restores the full retry budget.
        isRequestToDisconnect = false;
        mCurrentReconnectTimes = 0;

        return mConnectionManager.connect(mApplicationContext, this, timeout);
    }

    /**
     * 断开连接
     */
    public boolean disconnect() {
        // The flag is set before the null check, so even a call that returns false still stops any
        // later reconnects.
        isRequestToDisconnect = true;
        if (mControllerManager == null) {
            return false;
        }
        // Drops any reconnect runnable that is queued but has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        mControllerManager.setVerifySucc(false);
        return mConnectionManager.disconnect();
    }

    /**
     * 注册连接结果监听器
     */
    public void registerConnectionListener(IConnectionListener connectionListener) {
        mConnectionManager.addListener(connectionListener);
    }

    /**
     * 删除连接结果监听器
     */
    public void unregisterConnectionListener(IConnectionListener connectionListener) {
        mConnectionManager.removeListener(connectionListener);
    }

    /**
     * 方法功能描述：清除所有的监听者，再重新注册自身
     */
    private void unregisterAllConnectionListeners() {
        // The device registers itself again after clearing, otherwise its own reconnect callbacks
        // would stop.
        mConnectionManager.clearListeners();
        registerConnectionListener(this);
    }

    /**
     * 获取最后一次连接状态
     */
    public ConnectionStatus getLastConnectionStatus() {
        return mConnectionManager.getStatus();
    }

    /**
     * 方法功能描述：最大重连次数，默认0次，不重连
     */
    public void setMaxReconnectTimes(int maxReconnectTimes) {
        // Retries happen while the current count is below this value. For example, with 2 the
        // first drop raises the count to 1, the second to 2, and a third drop schedules nothing.
        mMaxReconnectTimes = maxReconnectTimes;
    }

    /**
     * 方法功能描述：获取当前重连次数，默认0次
     */
    public int getCurrentReconnectTimes() {
        return mCurrentReconnectTimes;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectionFailed() {
        // Retries only while the budget remains and no disconnect was requested. The count goes up
        // before scheduling, and the retry runs RECONNECT_DELAY later with the default timeout.
        if (mCurrentReconnectTimes < mMaxReconnectTimes && !isRequestToDisconnect) {
            mCurrentReconnectTimes += 1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConnectionManager.connect(mApplicationContext, DuerDevice.this, DEFAULT_CONNECTION_TIMEOUT_MS);
                }
            }, RECONNECT_DELAY);
        }
    }

    @Override
    public void onDisconnected() {
        // Follows the same retry rule as a failed connection and uses the same counter, so
        // disconnects and failures share one budget.
        if (mCurrentReconnectTimes < mMaxReconnectTimes && !isRequestToDisconnect) {
            mCurrentReconnectTimes += 1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConnectionManager.connect(mApplicationContext, DuerDevice.this, DEFAULT_CONNECTION_TIMEOUT_MS);
                }
            }, RECONNECT_DELAY);
        }
    }

    @Override
    public void onLocalConnected() {
    }

    /**
     * 调用该方法，开始授权流程
     *
     * @param activity      Activity窗口
     * @param oauthCallback Oauth流程结果回调
     * @param oauthParam    授权的参数信息
     */
    public void oauthDevice(Activity activity, OauthParam oauthParam, final IOauthCallback oauthCallback) {
        // A null activity returns silently, and no callback is made.
        if (activity == null) {
            return;
        }

        // An invalid parameter is reported through oauthCallback with OAUTH_PARAM_ERROR, so
        // oauthCallback must be non-null here.
        if (oauthParam == null || oauthParam.isParamEmpty()) {
            oauthCallback.onError(DuerConstant.OAUTH_PARAM_ERROR, "oauth param is illegal");
            return;
        }

        DuerApp.getInstance().login(activity, oauthParam, oauthCallback);
    }

    /**
     * 取消登录窗口
     */
    public static void closeOauthView() {
        DuerApp.getInstance().cancelLogin();
    }

    /**
     * 执行权限绑定操作, 有回调通知执行结果
     *
     * @param context  context
     * @param callback 操作结果回调
     */
    public void privilegeOauth(Context context, IResponseCallback callback) {
        // Returns silently, without calling the callback, when no user is logged in, the context
        // is null, or either id is empty.
        if (!DuerSDK.isLogin()) {
            return;
        }

        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceId)) {
            return;
        }

        DuerApp.getInstance().bindDevice(context, this, callback);
    }

    /**
     * 设备端主动认证了
     */
    public void setVerifySucc() {
        if (mControllerManager != null) {
            mControllerManager.setVerifySucc(true);
        }
    }

    /**
     * 返回ControllerManager
     */
    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    /**
     * 解除绑定
     */
    public void unbind(IUnbindListener unbindListener) {
        // A null listener returns before anything is reset or disconnected.
        if (unbindListener == null) {
            return;
        }
        // The steps run in order: the controller hard-resets the device, the unbind request is
        // sent, and then the connection is closed with reconnects turned off.
        getControllerManager().hardReset();
        DuerApp.getInstance().unbindDevice(this, unbindListener);
        disconnect();
    }

    /**
     * 异步设置设备名
     *
     * @param newName  : 要设置的新名字
     * @param callback ：是否修改成功的回调
     */
    public void asyncSetDeviceName(Context context, String newName, IResponseCallback callback) {
        // Uses the current clientId and deviceId, which setters or fromJson may have changed.
        DuerApp.getInstance().updateDeviceName(context, newName, getClientId(), getDeviceId(), callback);
    }

    /**
     * 同步获取设备名
     *
     * @param context context
     * @return 设备名
     */
    public String syncGetDeviceName(Context context) {
        return DuerApp.getInstance().getDeviceName(context, getClientId(), getDeviceId());
    }

    /**
     * 方法功能描述：重置
     */
    public void reset() {
        // Clears the reconnect state, listeners, observers and send callbacks, but leaves an open
        // connection open.
        mMaxReconnectTimes = 0;
        mCurrentReconnectTimes = 0;
        isRequestToDisconnect = false;
        unregisterAllConnectionListeners();
        if (mControllerManager != null) {
            mControllerManager.unregisterAllObservers();
            mControllerManager.removeAllMsgSendCallback();
        }
    }



    public void onMessage(String msg) {
        // Every incoming message goes to the ControllerManager to be routed.
        getControllerManager().dispatch(msg);
    }

    /**
     * 方法功能描述：发送消息
     *
     * @param msg         : 消息包
     * @param sendHandler : 发送状态返回
     */
    public void sendMessage(String msg, ISendMessageHandler sendHandler) {
        // When not connected, DISCONNECTED is reported at once, with the message itself passed as
        // the description text, and nothing is sent.
        if (!isConnected()) {
            notifySendMessageStatus(sendHandler, SendMessageStatus.DISCONNECTED, msg);
            return;
        }
        mDlpClient.sendMessage(msg, sendHandler);
    }

    /**
     * 方法功能描述：向ISendMessageHandler返回消息发送成功或者失败
     *
     * @param sendHandler   : sendMessage(String msg, ISendMessageHandler sendHandler)调用时传入的sendHandler
     * @param sendStatus    : 成功或者失败
     * @param sendErrorMsg: 如果失败，描述信息
     */
    public void notifySendMessageStatus(ISendMessageHandler sendHandler, SendMessageStatus sendStatus, String sendErrorMsg) {
        // The per-call handler is optional, but the handlers registered on the ControllerManager
        // are notified in every case.
        if (sendHandler != null) {
            sendHandler.onStatus(sendStatus, sendErrorMsg);
        }
        getControllerManager().notifySendMessageHandlers(sendStatus, sendErrorMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor exactly. Adding a field means changing
        // both in the same position.
        parcel.writeString(deviceId);
        parcel.writeString(appId);
        parcel.writeString(clientId);
        parcel.writeString(ip);
        parcel.writeInt(port);
        parcel.writeString(macAddress);
        parcel.writeByte(appProtocolVersion);
        parcel.writeString(deviceName);
        parcel.writeString(deviceVersion);
        parcel.writeString(type);
        parcel.writeString(softwareVersion);
        parcel.writeString(systemVersion);
        parcel.writeString(tone);
        parcel.writeString(ssid);
        parcel.writeString(ownerUserid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DuerDevice duerDevice = (DuerDevice) o;
        // deviceId must be non-null, or this call and hashCode throw.
        return deviceId.equals(duerDevice.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    /**
     * 序列化.
     * @return this 对象转换json字符串
     */
    public String toJson() {
        // Only the non-transient fields are written, so the runtime objects and listener are left
        // out.
        return new Gson().toJson(this);
    }

    /**
     * 反序列化.
     * @param json json 对象
     */
    public void fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Parses into a temporary instance and copies its 15 descriptive fields onto this one. The
        // connection objects stay as they are, and the ControllerManager keeps the deviceId it was
        // built with.
        DuerDevice duerDevice = new Gson().fromJson(json, getClass());
        if (duerDevice != null) {
            setDeviceId(duerDevice.getDeviceId());
            setAppId(duerDevice.getAppId());
            setAppProtocolVersion(duerDevice.getAppProtocolVersion());
            setClientId(duerDevice.getClientId());
            setIp(duerDevice.getIp());
            setMacAddress(duerDevice.getMacAddress());
            setPort(duerDevice.getPort());
            setType(duerDevice.getType());
            setTone(duerDevice.getTone());
            setDeviceName(duerDevice.getDeviceName());
            setSoftwareVersion(duerDevice.getSoftwareVersion());
            setSystemVersion(duerDevice.getSystemVersion());
            setOwnerUserid(duerDevice.getOwnerUserid());
            setDeviceVersion(duerDevice.getDeviceVersion());
            setSsid(duerDevice.getSsid());
        }
    }

    @Override
    public String toString() {
        return "DuerDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", appId='" + appId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", macAddress='" + macAddress + '\'' +
                ", appProtocolVersion=" + appProtocolVersion +
                ", deviceName='" + deviceName + '\'' +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", type='" + type + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", tone='" + tone + '\'' +
                ", ssid='" + ssid + '\'' +
                ", ownerUserid='" + ownerUserid + '\'' +
                '}';
    }

    /**
     * Rebuilds instances through the Parcel constructor, so parceled devices come back without
     * connection managers.
     */
    public static final Creator<DuerDevice> CREATOR = new Creator<DuerDevice>() {
        @Override
        public DuerDevice createFromParcel(Parcel in) {
            return new DuerDevice(in);
        }

        @Override
        public DuerDevice[] newArray(int size) {
            return new DuerDevice[size];
        }
    };
}
