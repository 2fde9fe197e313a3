/*
 * Process-wide Application that publishes itself as a static singleton and starts SDKs, receivers
 * and listeners in onCreate. The network receiver, login listener, RxBus registration, utilities
 * and account manager are always set up. Crash reporting, the database, lifecycle callbacks, DNS
 * and statistics are set up only when SdcardUtil.isAvailable() is true, so getDaoSession() can
 * return null. The foreground/background listener is registered only after an
 * update_communicate_register RxBus event arrives. onTerminate undoes the receiver, RxBus and
 * login-listener registrations.
 */
package com.baidu.spil.ai.assistant;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.crabsdk.OnAnrCrashListener;
import com.baidu.crabsdk.OnCrashExceedListener;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.SpeechSpilVoip;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.net.PhoneConfig;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.core.AppFrontBackHelper;
import com.baidu.speech.spil.sdk.comm.phone.PhoneService;
import com.baidu.speech.spil.sdk.comm.phone.PhoneUtils;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.audio.OpusPlayer;
import com.baidu.spil.ai.assistant.base.event.NetworkChangeEvent;
import com.baidu.spil.ai.assistant.util.ChannelUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetWorkStateReceiver;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.SdcardUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.assistant.greendao.DaoMaster;
import com.baidu.spil.assistant.greendao.DaoSession;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ASApplication extends Application {

    private static final String logTag = ASApplication.class.getSimpleName();
    /**
     * Assigned at the start of onCreate; the static getters return null before that.
     */
    private static ASApplication instance;
    /**
     * Stays null when the SD card is unavailable or opening the database fails.
     */
    private static DaoSession daoSession;
    private LoginStateListener loginListener;
    private NetWorkStateReceiver networkReceiver;
    // 默认true，首次前后台切换事件只重置此标志
    private boolean firstFrontEvent = true;
    /**
     * Set from outside through setInitialized; isInitialized, isCallEnvReady and isVoipEnabled all
     * return this same flag.
     */
    private boolean initialized = false;

    public static ASApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Set to true only when opening the database throws SQLiteFullException.
     */
    public static boolean sqliteFull = false;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        DuerSDK.initialize(this);

        registerNetworkReceiver();
        postNetworkChangeEvent();
        initLoginListener();
        // Registration lets initRegister receive its tagged event; it is paired with the
        // unregister in onTerminate.
        RxBus.get().register(this);
        PhoneUtils.makePhoneLogFile();
        Utils.init(this);
        com.baidu.speech.spil.sdk.comm.utils.Utils.initTools(this);
        AccountManager.init(this);
        // the speaker setup's result is only sent in-process, through LocalBroadcastManager
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(
                new com.baidu.spil.ai.assistant.account.DeviceReceiver(), new IntentFilter("networking_action_success"));

        // When this is false, crash reporting, the DAO session and activity lifecycle tracking are
        // never set up.
        if (SdcardUtil.isAvailable()) {
            initCrabSdk();
            initDatabase();
            registerActivityLifecycleCallbacks(MyLifecycleHandler.getInstance());
            PhoneConfig.solvePhoneDns(this);

            // 关闭百度统计的debug模式
            StatService.setDebugOn(false);
            // 百度统计独立配置渠道号
            StatService.setAppChannel(this, ChannelUtil.getInstance().readChannelId(), true);

            LogUtil.logDebug("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext makes classes in secondary dex files loadable
        // before onCreate runs.
        MultiDex.install(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on real devices these releases
        // do not run.
        unregisterNetworkReceiver();
        RxBus.get().unregister(this);
        releaseLoginListener();
        OpusPlayer.getInstance().release();
    }

    /**
     * 初始化登录状态监听
     */
    private void initLoginListener() {
        loginListener = new LoginStateListener();
        // The same listener instance serves both the HTTP layer and contact operations.
        CoreRetrofitCall.setLoginStateListener(loginListener);
        ContactOperation.setLoginListener(loginListener);
    }

    private void releaseLoginListener() {
        CoreRetrofitCall.clearLoginStateListener();
        ContactOperation.clearLoginListener();
    }

    private void initCrabSdk() {

        // crash连续发生限制条数
        CrabSDK.setConstantSameCrashExceedLimit(3);

        // crash连续发生达到最大限制条数回调
        CrabSDK.setOnCrashExceedListener(new OnCrashExceedListener() {
            @Override
            public void onCrashExceedCallback() {
                Log.e("^^^^^^^^^^^^^^^^^", "同一crash连续发生，回调此方法！");
            }
        });

        // The crash-reporting key is read from app configuration by name rather than written in
        // code.
        CrabSDK.init(this, Utils.getConfigValue(this, "crab_key"));
        CrabSDK.enableBlockCatch(-1);
        CrabSDK.setBlockThreshold(2000);
        CrabSDK.setBehaviorRecordLimit(8); // 设置用户行为日志记录最大条数
        CrabSDK.setUrlRecordLimit(8); // 设置网络日志记录最大条数
        CrabSDK.setUploadLimitOfSameCrashInOneday(-1); // 设置同一个crash一天最大上传限制数量
        CrabSDK.setUploadLimitOfCrashInOneday(-1); // 设置最大一天crash上传数量
        CrabSDK.setUploadLimitOfAnrInOneday(-1); // 设置最大一天Anr上传数量
        CrabSDK.setChannel("venus");
        CrabSDK.setCollectScreenshot(true);
        // 控制crabsdk是否打印log(true为打印，false为不打印)
        CrabSDK.setEnableLog(false);


        HashMap<String, String> userCustomValue = new HashMap<>();
        userCustomValue.put("key1", "value1");
        userCustomValue.put("key2", "value2");
        userCustomValue.put("key3", "value3");

        CrabSDK.setUsersCustomKV(userCustomValue);

        CrabSDK.setOnAnrCrashListener(new OnAnrCrashListener() {
            @Override
            public void onAnrStarted(Map map) {
                Log.e("#############", "Anr Callback-- " + map.toString());
            }

            @Override
            public void onCrashStarted(Thread t, Throwable e) {
                Log.e("#############", "Crash Callback-- " + t.toString() + "\n Throwable: " + e.toString());
            }

            @Override
            public void onNativeCrashStarted(Error e, String crashStack, int signal) {
                Log.e("#############", "Native Crash Callback-- " + e.toString() + "\n" + crashStack +
                        "\n signal: " + signal);
            }
        });
        CrabSDK.openNativeCrashHandlerWithSysCatched(); // 开启native crash收集功能

    }

    private void initDatabase() {
        MyDaoHelper daoHelper = new MyDaoHelper(this);
        SQLiteDatabase db;
        try {
            // A full disk sets sqliteFull, and any other failure is only printed; in both cases
            // daoSession is left null.
            db = daoHelper.getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            sqliteFull = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerAppFrontBackListener() {
        AppFrontBackHelper helper = new AppFrontBackHelper();
        // Example with the device bound: front, back, front. The first front only clears
        // firstFrontEvent, back is logged, and the second front re-registers VoIP if the user is
        // logged in.
        helper.register(ASApplication.this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                // When the device is not bound, a front event leaves firstFrontEvent untouched, so
                // a later event is still treated as the first.
                if (PhoneAccount.getInstance().isBind()) {
                    if (!firstFrontEvent) {
                        LogUtil.logError(logTag, " 应用切到前台处理 ");
                        if (AccountManager.getInstance().isLoggedIn()) {
                            SpeechSpilVoip.sdkRegiste();
                        }
                    } else {
                        firstFrontEvent = false;
                    }
                }
            }

            @Override
            public void onBack() {
                if (!firstFrontEvent) {
                    LogUtil.logError(logTag, " 应用切到后台处理 ");
                } else {
                    firstFrontEvent = false;
                }
            }
        });
    }

    /**
     * 验证绑定状态
     */
    public void checkBind(PhoneAccount.ICheckBindResult result) {
        // Unless the user is both logged in and in the foreground, this returns without using
        // result, so the caller gets no callback.
        if (AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().isInForeground()) {
            PhoneAccount.getInstance().judgeIfOpen(result);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * The VoIP SDK is set up (PhoneService marks it initialized), so calls can be made.
     */
    public boolean isCallEnvReady() {
        return initialized;
    }

    public boolean isVoipEnabled() {
        return initialized;
    }

    /**
     * 如果已经登录且应用在前台并已经绑定，启动电话服务程序
     */
    public void startPhoneServiceIfBound() {
        // Checks login, then foreground, then binding; the service starts only when all three
        // hold.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (!AccountManager.getInstance().isInForeground()) {
            return;
        }

        if (PhoneAccount.getInstance().isBind()) {
            PhoneService.startService(this);
        }
    }

    /**
     * 接收update_communicate_register事件，注册前后台切换监听
     *
     * @param str
     */
    @Subscribe(tags = {
            @Tag("update_communicate_register")
    },
            thread = EventThread.MAIN_THREAD)
    public void initRegister(String str) {
        LogUtil.logError(logTag, "get UPDATE_COMMUNICATE_REGISTER");
        registerAppFrontBackListener();
    }

    private void registerNetworkReceiver() {
        IntentFilter mFilter = new IntentFilter();
        // Three actions are watched, so one network change can deliver more than one broadcast to
        // the receiver.
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态有变化
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // wifi网络状态有变化
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // wifi可用，不可用变化


        networkReceiver = new NetWorkStateReceiver();
        this.registerReceiver(networkReceiver, mFilter);
    }

    private void unregisterNetworkReceiver() {
        this.unregisterReceiver(networkReceiver);
    }

    private void postNetworkChangeEvent() {
        // Posts the current connectivity once at startup; a plain EventBus post is not sticky, so
        // subscribers registered later never receive it.
        boolean connect = NetworkUtils.hasActiveNetwork(this);
        EventBus.getDefault().post(new NetworkChangeEvent(connect));
    }

}
