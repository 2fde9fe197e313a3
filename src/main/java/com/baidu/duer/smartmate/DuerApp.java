/*
 * Keeps one shared instance that holds the application context, the session credentials, the
 * integrator's parameters and a service connection, and hands device and user requests to network
 * APIs. init must run first, in the main process: it stores the context, builds the service
 * connection and starts a background thread that registers lifecycle callbacks, sets up libraries
 * and fills the text table. Credentials go from savePassCode into preferences as an encrypted
 * composite, then come back through loadPassCode into cached fields and saveCredentials, which
 * also opens the connection; clearSession wipes them again. Device binding, renaming, lookup,
 * unbinding and the user-info fetch each wrap one API call and pass its outcome to the caller's
 * callback.
 */
package com.baidu.duer.smartmate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.android.common.util.CommonParam;
import com.baidu.duer.libcore.LifecycleMonitor;
import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.module.db.DbConfiguration;
import com.baidu.duer.libcore.module.db.DbHelper;
import com.baidu.duer.libcore.module.storage.PerfrenceHelper;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.sdk.R;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.home.data.PassCode;
import com.baidu.duer.smartmate.out.BaiduUserInfo;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerParam;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.IGetBaiduUserInfoCallback;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.Param;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.protocol.dpp.WsResponseImpl;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.data.InitStatusApi;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.proxy.bean.ChatMsgVO;
import com.baidu.duer.smartmate.proxy.bean.DeviceMessage;
import com.baidu.duer.smartmate.proxy.controller.DeviceManager;
import com.baidu.duer.smartmate.proxy.observer.DuerObserverManager;
import com.baidu.duer.smartmate.statistic.CrabHelper;
import com.baidu.duer.smartmate.statistic.StatisticHelper;
import com.baidu.duer.smartmate.user.bean.DumiUserInfo;
import com.baidu.duer.smartmate.user.bean.UserInfo;
import com.baidu.duer.smartmate.user.data.UserApi;
import com.baidu.duer.smartmate.user.oauth.Baidu;
import com.baidu.duer.smartmate.user.oauth.Util;
import com.baidu.duer.smartmate.util.DuUtils;
import com.baidu.duer.smartmate.util.EncryptUtil;
import com.lorvara.Builder;
import com.lorvara.DuerServiceConn;
import com.lorvara.DuerServiceManager;
import com.zhy.http.okhttp.utils.L;

import java.util.HashMap;

public class DuerApp implements LifecycleMonitor.Callback {
    /**
     * Mode passed to init; init(Application) defaults to sdk, and the value is only stored here.
     */
    public enum Mode {
        sdk,
        app,
    }

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * that is not fully published.
     */
    private static volatile DuerApp instance;

    //可能在app进程和launcher进程中分别有初始化操作，而有些初始化操作只需要在一个url进程中
    private Context context;

    //在初始化时，区分,另外在部分平台逻辑处有区分
    private Mode mode;

    /**
     * Created eagerly with the instance, so getDeviceManager never returns null, even before init.
     */
    private DeviceManager deviceManager = new DeviceManager();

    /**
     * Cached parts of the decrypted pass-code composite; when empty, the getters fall back to
     * preferences.
     */
    private String primaryCode;
    private String secondaryCode;
    private String passCode;
    private String passCodeId;
    private String dbName;
    /**
     * Filled lazily by getCuid; getCachedCuid returns null until then.
     */
    private String cuid;
    /**
     * Holds the login flow in progress so cancelLogin can cancel it; replaced on every login call.
     */
    private Baidu oauth = null;
    private Param param; //接入运营给到的参数
    /**
     * Built in init; stays null when init ran in a non-main process, and every use checks for
     * null.
     */
    private DuerServiceConn serviceConn;  //Dueros的service connection

    private UserInfo userInfo;

    public String getUserAgent() {
        // Builds a string such as "android/<os version>; duerhome/<app version>"; context must
        // already be set by init, because the app version is read through it.
        return "android" + "/" + MobileUtils.getOsVersion() + "; " + "duerhome" + "/" + MobileUtils.getAppVersion(context);
    }

    /**
     * Maps module ids to display labels; written by initTextTable on the background thread and
     * read by getText, both while locking this instance.
     */
    private HashMap<String, String> textTable = new HashMap<>();

    private ILoginAdaptor loginAdaptor;

    public static DuerApp getInstance() {
        // Fast path without locking; the lock is taken only while the instance is still null, and
        // the second null check inside it stops two threads from each creating an instance.
        if (instance != null) {
            return instance;
        } else {
            synchronized (DuerApp.class) {
                if (instance == null) {
                    instance = new DuerApp();
                }
            }
            return instance;
        }
    }

    public void init(Application application) {
        init(application, Mode.sdk);
    }

    /**
     * A null application throws an Error rather than returning, so a missing context shows up at
     * once.
     */
    public void init(Application application, Mode mode) {
        if (application != null) {
            String currentProcessName = DuUtils.getCurrentProcessName(application);
            //兼容一个进程只初始化一次
            if (application.getPackageName().equals(currentProcessName)) {
                this.context = application;
                this.mode = mode;
                // WsResponseImpl is the callback handed to the service connection; the connection
                // is only opened later, in saveCredentials.
                serviceConn = new DuerServiceManager(new Builder().setCallback(new WsResponseImpl()));

                //初始化需要后台执行的一些操作（添加launch监听、动态库的初始化、crash、统计等）
                startBackgroundInit(application);
                ConsoleLogger.init(application);
                //根据包名,初始化所有的持久化临时数据的地方（避免未登录场景下，把信息存到了全局的位置下）
                PerfrenceHelper.setPrefName(application.getPackageName());
            }
        } else {
            throw new Error("DuerApp must initialize before");
        }
    }

    private void startBackgroundInit(final Application application) {
        new Thread() {
            @Override
            public void run() {
                // Registers this instance so onSwitchToForeground is called when the app comes
                // back to the foreground.
                LifecycleMonitor.getInstance(application).addCallback(DuerApp.this);

                BaseApi.initialize(application);

                //bug dump
                CrabHelper.init(application);

                // Makes the HTTP library's debug logging follow the core debug flag.
                L.debug = com.baidu.duer.libcore.Config.isDebug();

                //统计初始化
                StatisticHelper.initStatService();

                // Fills the table last; until this line runs, getText returns "null" for every id.
                initTextTable();
            }
        }.start();

    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void uploadStatistic() {
        // Hands off to StatisticHelper.clearStatService.
        StatisticHelper.clearStatService();
    }

    /**
     * Needs both uId and a non-empty getDbName; note that the database file is named after uId,
     * while the dbName value only serves as a precondition.
     */
    public void createDatabase(String uId) {
        String dbDirName = getDbName();
        // Both empty checks are always evaluated; if either value is empty, the user sees a toast
        // and no database is opened.
        if (TextUtils.isEmpty(uId) | TextUtils.isEmpty(dbDirName)) {
            ToastUtil.showToast(context, R.string.toast_create_database_failure);
            return;
        }
        // 通过DbConfiguration创建DbConfig。可在config中设置多个entity
        DbConfiguration config = new DbConfiguration.Builder()
                .addEntity(ChatMsgVO.class) //消息表
                .setDbPath(context.getExternalFilesDir(null).getPath())//目录
                .setDbName(uId)//指定数据库名
                .setVersion(1) // 数据库版本号
                .build();
        //初始化或重新初始化database
        DbHelper.getInstance().init(context, config);
    }

    public String getPassCode() {
        // Lazily loads the stored token on the first call, or after clearSession nulled it; an
        // empty stored value makes the next call read storage again.
        if (TextUtils.isEmpty(passCode)) {
            passCode = PassCode.getStoredToken(context);
        }
        return passCode;
    }

    public UserInfo getUserInfo() {
        UserInfo info;
        // Returns the cached info when there is one; otherwise loads it from storage.
        if (userInfo != null) {
            info = userInfo;
        } else {
            info = Util.loadUserInfo(context);
            if (info == null) {
                // Nothing stored: returns a fresh empty UserInfo without caching it, so the next
                // call tries storage again.
                info = new UserInfo();
            } else {
                userInfo = info;
            }
        }
        return info;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // Updates the cache and the stored copy together; clearSession calls this with null.
        Util.saveUserInfo(context, userInfo);
    }

    public void savePassCode(String clientId, String secretKey, String passCodeId, String passCodeDynamic) {
        // Joins the three secret parts into one string, encrypts it to Base64 and stores it under
        // clientId as the key; if either step yields an empty string, nothing is saved.
        String totalPassCode = PassCode.buildComposite(secretKey, passCodeId, passCodeDynamic);
        if (!TextUtils.isEmpty(totalPassCode)) {
            String encryptToBase64 = EncryptUtil.encryptToBase64(totalPassCode);
            if (!TextUtils.isEmpty(encryptToBase64)) {
                PerfrenceHelper.saveString(context, clientId, encryptToBase64);
            }
        }
    }

    /**
     * Reverses savePassCode: reads the blob under clientId, decrypts it and splits it, with the
     * first part as the token and the second and third parts as the primary and secondary codes.
     */
    public boolean loadPassCode(String clientId) {
        String passCodeStr = PerfrenceHelper.getStringWithDefault(context, clientId, null);
        String tempPassCodeStr = EncryptUtil.decryptFromBase64(passCodeStr);
        String passCode = PassCode.getFirstPart(tempPassCodeStr);
        // Only a non-empty first part counts as success; on failure, the cached codes and
        // credentials stay as they were.
        if (!TextUtils.isEmpty(passCode)) {
            primaryCode = PassCode.getSecondPart(tempPassCodeStr);
            secondaryCode = PassCode.getThirdPart(tempPassCodeStr);
            // Makes clientId the pass-code id and the first part the token, which persists them
            // and opens the service connection.
            saveCredentials(context, clientId, passCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns true; it does not report whether the key existed.
     */
    public boolean removeKey(String key) {
        PerfrenceHelper.remove(context, key);
        return true;
    }

    public String getPrimaryCode() {
        String primaryCodeStr = null;
        // Falls back to the stored composite under the current pass-code id and returns its second
        // part, without caching it; with no pass-code id, it returns null.
        if (TextUtils.isEmpty(primaryCode)) {
            if (!TextUtils.isEmpty(getPassCodeId())) {
                String passCodeStr = PerfrenceHelper.getStringWithDefault(context, getPassCodeId(), null);
                String tempPassCodeStr = EncryptUtil.decryptFromBase64(passCodeStr);
                primaryCodeStr = PassCode.getSecondPart(tempPassCodeStr);
            }
        } else {
            primaryCodeStr = primaryCode;
        }
        return primaryCodeStr;
    }

    public String getSecondaryCode() {
        String secondaryCodeStr = null;
        // Same fallback as getPrimaryCode, but takes the third part of the stored composite.
        if (TextUtils.isEmpty(secondaryCode)) {
            if (!TextUtils.isEmpty(getPassCodeId())) {
                String passCodeStr = PerfrenceHelper.getStringWithDefault(context, getPassCodeId(), null);
                String tempPasCodeStr = EncryptUtil.decryptFromBase64(passCodeStr);
                secondaryCodeStr = PassCode.getThirdPart(tempPasCodeStr);
            }
        } else {
            secondaryCodeStr = secondaryCode;
        }
        return secondaryCodeStr;
    }

    public String getThirdId() {
        // Returns an empty string rather than null when no Param is set.
        if (param != null) {
            return param.getThirdId();
        }
        return "";
    }

    public void setLoginAdaptor(ILoginAdaptor adaptor) {
        this.loginAdaptor = adaptor;
    }

    public ILoginAdaptor getLoginAdaptor() {
        return loginAdaptor;
    }

    public void login(Activity activity, OauthParam param) {
        login(activity, param, null);
    }

    public void login(Activity activity, OauthParam param, IOauthCallback callback) {
        // A null param does nothing and never calls the callback.
        if (param != null) {
            // Each call replaces any earlier oauth object, so cancelLogin only reaches the most
            // recent login.
            oauth = new Baidu(activity, param.getClientId(), Baidu.OauthType.appSdk);
            oauth.authorize(activity, param, callback, null);
        }
    }

    public void cancelLogin() {
        // Cancels the login in progress and drops the reference; it does nothing if no login was
        // started or it was already cancelled.
        if (oauth != null) {
            oauth.cancel();
            oauth = null;
        }
    }

    //duer配置参数
    public DuerParam getDuerParam() {
        DuerParam duerParam = null;
        Param appParam = getParam();
        // Returns null when Param is missing, has no Duer section, or that section reports its
        // parameters empty, so callers need only one null check.
        if (appParam != null && appParam.getDuer() != null) {
            if (!appParam.getDuer().isParamEmpty()) {
                duerParam = appParam.getDuer();
            }
        }
        return duerParam;
    }

    public DeviceMessage getLastDeviceMessage() {
        // Fetches the device message from the observer manager.
        return DuerObserverManager.getInstance().getDeviceMessage();
    }

    public String getPassCodeId() {
        // Lazily loaded from storage the same way as the pass code, and saveCredentials overwrites
        // it.
        if (TextUtils.isEmpty(passCodeId)) {
            passCodeId = PassCode.getStoredId(context);
        }
        return passCodeId;
    }

    public String getSpeakerId() {
        if (param != null) {
            return param.getSpeakerId();
        }
        // Without a Param this returns a fixed non-empty default, so getDbName's empty check on
        // the speaker id passes even before setParam.
        return "0000000000000000";
    }

    //接入方设置的Param
    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getDbName() {
        // Computed once and cached: an MD5 combination of the Duer app id and the speaker id; it
        // stays null while getDuerParam returns null, and it is not recomputed when Param changes
        // later.
        if (TextUtils.isEmpty(dbName)) {
            String thirdId = getInstance().getSpeakerId();
            if (!TextUtils.isEmpty(thirdId)) {
                DuerParam duerParam = getInstance().getDuerParam();
                if (duerParam != null) {
                    dbName = DuUtils.combineMd5(duerParam.getAppid(), thirdId);
                }
            }
        }
        return dbName;
    }

    public String getCuid(Context context) {
        if (TextUtils.isEmpty(cuid)) {
            // Fetched once from CommonParam with the given context and reused afterwards, whatever
            // context later calls pass.
            cuid = CommonParam.getCUID(context);
        }
        return cuid;
    }

    /**
     * get cuid if it is already be inited
     *
     * @return cuid
     */
    public String getCachedCuid() {
        return cuid;
    }

    //保证APP对象一直可以获得的全局CONTEXT
    public Context getContext() {
        return context;
    }

    @Override
    public void onSwitchToForeground() {
        ConsoleLogger.logWarn(DuerApp.class, "switchToForeground");
        // Reconnects only when a connection exists but is down and init has set the context; the
        // device to reconnect is read from the stored last-device record.
        if (serviceConn != null) {
            //返回主页面或者解锁返回本APP，如果上一次是断开状态，会尝试重连
            if (!serviceConn.isConnected()) {
                if (context != null) {
                    //如果存在上次连接的DuerDevice对象
                    DuerDevice duerDevice = getLastDevice();
                    if (duerDevice != null) {
                        duerDevice.connect(getContext());
                    }
                }
            }
        }
    }

    @Override
    public void onSwitchToBackground() {

    }

    /**
     * 保存凭证，并打开推送通道
     */
    public void saveCredentials(Context context, String id, String token) {
        passCode = token;
        passCodeId = id;
        PassCode.saveCredentials(context, id, token);
        if (serviceConn != null) {
            serviceConn.connect();
        }
    }

    /**
     * 清空Session
     */
    public void clearSession() {
        // Clears every cached credential and the user info, in memory and in storage; the user
        // info is cleared through setUserInfo, so its stored copy is overwritten too.
        passCode = null;
        primaryCode = null;
        secondaryCode = null;
        userInfo = null;
        passCodeId = null;
        setUserInfo(null);
        PassCode.clearStored(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies must be accepted for the setCookie calls below to take effect.
        cookieManager.setAcceptCookie(true);
        //清除cookie
        String bduss = "BDUSS=1; Expires=Fri, 02-Jan-1970 00:00:00 GMT; domain=.baidu.com; path=/";
        cookieManager.setCookie(".baidu.com", bduss);

        String baiduid = "BAIDUID=1; Expires=Fri, 02-Jan-1970 00:00:00 GMT; domain=.baidu.com; path=/";
        cookieManager.setCookie(".baidu.com", baiduid);
        String oauthstoken = "OAUTHSTOKEN=1; Expires=Fri, 02-Jan-1970 00:00:00 GMT; domain=.baidu.com; path=/";
        cookieManager.setCookie("https://openapi.baidu.com/oauth/2.0/authorize", oauthstoken);
        // createInstance must come before getInstance, and sync flushes the removals to persistent
        // storage.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();

    }

    public void logout() {
        clearSession();
    }

    public boolean isLoggedIn() {
        boolean isLoggedIn;
        // Any non-null pass code counts as logged in, including one loaded from storage.
        if (getPassCode() != null) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    public void bindDevice(Context context, DuerDevice target, final IResponseCallback callback) {
        // A missing context or target, or an empty client or device id, reports error 2001;
        // callback is not null-checked on this path.
        if (context == null || target == null || TextUtils.isEmpty(target.getClientId()) || TextUtils.isEmpty(target.getDeviceId())) {
            callback.onError(2001L, "param empty");
        } else {
            HomeApi homeApi = new HomeApi();
            homeApi.requestOauthToken(context, target.getClientId(), target.getDeviceId(), new NetResultCallBack() {
                @Override
                public void doSuccess(int banner, boolean showToast, Object object) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void doError(int banner, int errorExtraStatusCode, String errorCodeMessage) {
                    if (callback != null) {
                        // Every network failure is reported as 4001 together with the server's
                        // message; the extra status code is dropped.
                        callback.onError(4001L, errorCodeMessage);
                    }
                }
            });
        }
    }

    public void updateDeviceName(Context context, String name, String clientID, String deviceID, final IResponseCallback callback) {
        // If any of the three strings is empty, the request is skipped and the callback is never
        // called.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(clientID) && !TextUtils.isEmpty(deviceID)) {
            DeviceInfoPayLoad payLoad = new DeviceInfoPayLoad();
            payLoad.setClientId(clientID);
            payLoad.setDeviceId(deviceID);
            // Delegates using "name" as the attribute key, with a payload that only identifies the
            // device.
            updateDeviceInfo(context, "name", name, payLoad, callback);
        }
    }

    public void updateDeviceInfo(Context context, String key, String content, DeviceInfoPayLoad deviceInfoPayLoad, final IResponseCallback callback) {
        // A null context or payload, or an empty key, returns at once without calling the
        // callback.
        if (context == null || TextUtils.isEmpty(key) || (deviceInfoPayLoad == null)) {

        } else {
            HomeApi homeApi = new HomeApi();
            homeApi.updateDevice(context, key, content, deviceInfoPayLoad, new NetResultCallBack() {
                @Override
                public void doSuccess(int banner, boolean showToast, Object object) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void doError(int banner, int errorExtraStatusCode, String errorCodeMessage) {
                    if (callback != null) {
                        // Unlike bindDevice, this passes the server's extra status code through
                        // unchanged.
                        callback.onError(errorExtraStatusCode, errorCodeMessage);
                    }
                }
            });
        }
    }

    public String getDeviceName(Context context, String clientID, String deviceID) {
        return getDeviceAttribute(context, "name", clientID, deviceID);
    }

    public String getDeviceAttribute(Context context, String key, String clientID, String deviceID) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            InitStatusApi api = new InitStatusApi();
            // Gets the response as a return value rather than through a callback, so this method
            // waits for the device info request.
            SyncResponse<EntryResponse<BindDeviceInfo>> resp = api.syncGetDeviceInfo(context, clientID, deviceID);
            if (resp != null && resp.getResult() != null && resp.getResult().getTarget() != null) {
                // Only the "name" and "tone" keys are supported; any other key, or a response
                // without a target, returns null.
                if ("name".equals(key)) {
                    return resp.getResult().getTarget().getName();
                }

                if ("tone".equals(key)) {
                    return resp.getResult().getTarget().getTone();
                }
            }
            return null;
        }
    }

    public void unbindDevice(DuerDevice duerDevice, final IUnbindListener unbindListener) {
        HomeApi api = new HomeApi();
        // duerDevice must not be null, and init must have set the context used for the request.
        api.unbindDevice(getContext(), duerDevice.getDeviceId(), duerDevice.getClientId(), new NetResultCallBack() {
            @Override
            public void doSuccess(int banner, boolean showToast, Object object) {
                if (unbindListener != null) {
                    unbindListener.onSuccess();
                }
            }

            @Override
            public void doError(int banner, int errorExtraStatusCode, String errorCodeMessage) {
                if (unbindListener != null) {
                    unbindListener.onFail(errorExtraStatusCode, errorCodeMessage);
                }
            }
        });
    }

    public String getText(String moduleId) {
        String str;
        synchronized (this) {
            str = textTable.get(moduleId);
        }
        // Missing and empty entries both come back as the literal string "null", never as Java
        // null.
        if (str == null || str.isEmpty()) {
            return "null";
        }
        return str;
    }

    private synchronized void initTextTable() {
        // Keys are grouped by screen or flow and numbered per action; several ids near the end map
        // to labels for network setup, discovery and pairing steps.
        textTable.put("Home_Page_0", "首页发现设备");
        textTable.put("Home_Page_1", "首页点选设备");
        textTable.put("Home_Page_2", "首页横滑");
        textTable.put("My_Place_0", "个人中心个人主页");
        textTable.put("My_Place_1", "个人中心资源账号");
        textTable.put("My_Place_2", "个人中心订单信息");
        textTable.put("My_Place_3", "个人中心关于帮助");

        textTable.put("Search_Device_0", "发现设备通过设备类型添加");
        textTable.put("Search_Device_1", "发现设备重新发现");
        textTable.put("Device_Type_0", "设备类型");
        textTable.put("Device_Info_0", "设备详情页设置");
        textTable.put("Device_Info_1", "设备详情页当前设备");
        textTable.put("Device_Info_2", "设备详情页对话记录");
        textTable.put("Device_Info_3", "设备详情页技能商店");
        textTable.put("Device_Config_0", "设备设置播报音色");
        textTable.put("Device_Config_1", "设备设置删除设备");
        textTable.put("Device_Tone_0", "设备音色");

        textTable.put("My_Page_0", "个人主页退出登录");
        textTable.put("Resource_Account_0", "资源账号");
        textTable.put("Resource_Account_1", "资源账号返回");
        textTable.put("Resource_Account_2", "资源账号关闭");
        textTable.put("Order_Info_1", "订单信息全部");
        textTable.put("Order_Info_2", "订单信息待支付");

        textTable.put("Order_Info_3", "订单信息已完成");
        textTable.put("Order_Info_4", "订单信息关闭");
        textTable.put("Help_0", "关于帮助用户反馈");
        textTable.put("Help_1", "关于帮助常见问题");
        textTable.put("Help_2", "关于帮助法律协议");
        textTable.put("Feedback_4", "意见反馈反馈历史");

        textTable.put("Dialogue_0", "对话记录服务卡");
        textTable.put("Dialogue_1", "对话记录用户卡");
        // These ids are stored with the literal "null" label, the same value getText returns for
        // unknown ids.
        textTable.put("Music_History_0", "null");
        textTable.put("Music_History_1", "null");
        textTable.put("Music_History_2", "null");

        textTable.put("Player_0", "播放器播放/暂停");
        textTable.put("Player_1", "播放器下一首");
        textTable.put("Player_2", "播放器上一首");
        textTable.put("Player_3", "播放器横滑");
        textTable.put("Floating_Player_0", "悬浮播放器播放/暂停");

        textTable.put("Floating_Player_1", "悬浮播放器下一首");
        textTable.put("Floating_Player_2", "音量按钮");
        textTable.put("Volume_0", "调节音量");
        textTable.put("Volume_1", "静音");
        textTable.put("Network_AP_0", "连接设备下一步");

        textTable.put("Network_AP_1", "连接设备返回");
        textTable.put("Network_Pair_0", "配对下一步");
        textTable.put("Network_Pair_1", "配对返回");
        textTable.put("Network_Ready_0", "准备联网下一步");
        textTable.put("Network_Ready_1", "准备联网返回");

        textTable.put("Network_WIFI_0", "设置WIFI更换");
        textTable.put("Network_WIFI_1", "设置WIFI输入密码");
        textTable.put("Network_WIFI_2", "设置WIFI点击显示隐藏密码");
        textTable.put("Network_WIFI_3", "设置WIFI下一步");
        textTable.put("Network_WIFI_4", "设置WIFI返回");

        textTable.put("RD_AP_0", "开始连接DuerOS设备热点");
        textTable.put("RD_AP_1", "连接DuerOS设备热点成功");
        textTable.put("RD_AP_2", "连接DuerOS设备热点失败");
        textTable.put("RD_AP_3", "开始连接socket server");
        textTable.put("RD_AP_4", "连接socket server成功");

        textTable.put("RD_AP_5", "连接socket server失败");
        textTable.put("RD_AP_6", "协议交换失败");
        textTable.put("RD_AP_7", "配网成功");
        textTable.put("RD_AP_8", "配网失败");

        textTable.put("RD_DISCOVERY_0", "配网后开始做局域网扫描");
        textTable.put("RD_DISCOVERY_1", "扫描到指定的待配对设备");

        textTable.put("RD_PAIRING_0", "开始配对");
        textTable.put("RD_PAIRING_1", "开始云端设备绑定");

        textTable.put("RD_PAIRING_2", "设备绑定成功");
        textTable.put("RD_PAIRING_3", "设备绑定失败");
        textTable.put("RD_PAIRING_4", "开始连接socket server");
        textTable.put("RD_PAIRING_5", "连接socket server成功");
        textTable.put("RD_PAIRING_6", "连接socket server失败");
        textTable.put("RD_PAIRING_7", "配对成功");
        textTable.put("RD_PAIRING_8", "配对失败");

    }

    /**
     * 获取最后操作过的设备
     */
    public DuerDevice getLastDevice() {
        String lastDevice = PerfrenceHelper.getString2(context, "last_device_info");
        if (!TextUtils.isEmpty(lastDevice)) {
            // The stored record must split on the token into exactly two parts; for
            // "A_SPLIT_TOKEN_B" the call below receives ("B", "A"), so the parts are passed in
            // reverse order.
            String[] deviceArray = lastDevice.split("_SPLIT_TOKEN_");
            if (deviceArray.length == 2) {
                return DuerSDK.getDuerDevice(deviceArray[1], deviceArray[0]);
            }
        }
        return null;
    }

    public void fetchBaiduUserInfo(final IGetBaiduUserInfoCallback callback) {
        //核心条件：登录
        if (!isLoggedIn()) {
            callback.onError(5001, "please login first!");
            return;
        }

        //普通条件：uid、passcode为空
        if (TextUtils.isEmpty(getPassCodeId()) || TextUtils.isEmpty(getPassCode())) {
            callback.onError(5002, "no dumiUid related records!");
            return;
        }

        //请求数据
        requestUserInfo(getPassCode(), callback);
    }

    void requestUserInfo(String dumiuid, final IGetBaiduUserInfoCallback callback) {
        UserApi api = new UserApi();
        api.getUserInfo(context, dumiuid, new NetResultCallBack() {
            @Override
            //提取DumiUserInfo转成BaiduUserInfo
            public void doSuccess(int i, boolean b, Object o) {
                // Assumes the API delivers a DumiUserInfo; a null result is reported as 5003 by
                // onUserInfo.
                DumiUserInfo info = (DumiUserInfo) o;
                onUserInfo(i, b, info);
            }

            public void onUserInfo(int i, boolean b, DumiUserInfo info) {
                // A reply without a user id counts as no data (5003); otherwise only the id, name
                // and avatar are copied into the result.
                if (info == null || TextUtils.isEmpty(info.getUserId())) {
                    callback.onError(5003, "request BaiduUserInfo failure : no data!!");
                } else {
                    BaiduUserInfo baiduUserInfo = new BaiduUserInfo(info.getUserId(), info.getUserName(), info.getHeadImg());
                    callback.onSuccess(baiduUserInfo);
                }
            }

            @Override
            public void doError(int i, int i1, String s) {
                // Every request failure becomes error 5004, and the server's own code and message
                // are discarded.
                callback.onError(5004, "network error!!");
            }
        });
    }
}
