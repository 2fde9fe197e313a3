/*
 * Static entry point through which an integrating app drives the SDK: call initialize with the
 * Application first, register an ILoginAdaptor, then start the OAuth flow with openBaiduOauth.
 * Account state, login, stored parameters and the device registry all live in the DuerApp
 * singleton; this class validates input and forwards to it. Several calls check isLogin() first
 * and, with no account logged in, show a toast and return without ever invoking the caller's
 * callback. Network calls build a UserApi or HomeApi request and translate its NetResultCallBack
 * into the caller's callback, skipping it when the caller passed null. The only state held here is
 * the isInit flag and the static thirdLoginKey.
 */
package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.sdk.R;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.extension.ExtensionIntent;
import com.baidu.duer.smartmate.home.bean.AppInfo;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.out.oauth.IDuerListRespCallback;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.out.oauth.LogoutAccountCallback;
import com.baidu.duer.smartmate.user.data.UserApi;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * 对外暴露的API接口类
 */
@NotProguard
public class DuerSDK {
    public final static String OAUTH_PARAM_KEY = "oauth-param";
    /**
     * Package-visible flag, true after initialize and false after uninitialize.
     */
    static boolean isInit = false;

    /**
     * 初始化sdk, 这里是sdk的入口，使用要求提前调用执行
     *
     * @param application 全局的application
     */
    public static void initialize(Application application) {
        isInit = true;
        // The class doc requires this call before any other, since every other method goes through
        // the DuerApp singleton initialized here.
        DuerApp.getInstance().init(application);
    }

    /**
     * 退出sdk时候执行
     *
     * @param application 全局的application
     */
    public static void uninitialize(Application application) {
        isInit = false;
        // Only clears the flag and uploads statistics; the application argument is not used, and
        // login state is left as it is.
        DuerApp.getInstance().uploadStatistic();
    }

    /**
     * 设置进行百度oauth的时所需要的数据
     *
     * @param param json格式的param参数
     */
    @Deprecated
    public static Param setDuerParam(Activity context, String param) {
        // Returns null when the string is empty or the parsed Param fails validation; otherwise
        // returns the parsed Param after it has been stored in DuerApp.
        Param mParam = null;
        if (TextUtils.isEmpty(param)) {
            ToastUtil.showToast(context, "you must initialize json param");
        } else {
            Param parsed = null;
            try {
                // Malformed JSON leaves parsed null, and the overload below then shows its
                // parse-error toast, so bad JSON and missing fields leave by the same path.
                parsed = new Gson().fromJson(param, Param.class);
            } catch (JsonParseException e) {
                ConsoleLogger.logError(DuerSDK.class, "param parse failed");
            }
            mParam = setDuerParam(context, parsed);
        }
        return mParam;
    }

    /**
     * 设置进行百度oauth的时所需要的数据
     *
     * @param param param参数
     */
    @Deprecated
    public static Param setDuerParam(Activity context, Param param) {
        // Checks run in a fixed order and only the first failure is toasted: null param, empty
        // speaker id, empty third id, missing or empty duer, missing or empty oauth. For example,
        // a Param with a speaker id but no third id shows the third-account prompt and returns
        // null without touching DuerApp.
        Param mParam = null;
        if (param == null) {
            ToastUtil.showToast(context, "param  parser error！！！！！");
        } else if (TextUtils.isEmpty(param.getSpeakerId())) {
            ToastUtil.showToast(context, R.string.please_give_deviceId);
        } else if (TextUtils.isEmpty(param.getThirdId())) {
            ToastUtil.showToast(context, R.string.please_give_third_account);
        } else {
            DuerParam duer = param.getDuer();
            if (duer == null) {
                ToastUtil.showToast(context, R.string.please_give_dumi_account);
            } else if (duer.isParamEmpty()) {
                ToastUtil.showToast(context, R.string.please_give_dumi_account);
            } else {
                OauthParam oauth = param.getOauth();
                if (oauth == null) {
                    ToastUtil.showToast(context, R.string.please_give_authorized_oauth);
                } else if (oauth.isParamEmpty()) {
                    ToastUtil.showToast(context, R.string.please_give_authorized_oauth);
                } else {
                    // Stored only after every check passes, so this path never hands DuerApp a
                    // partly filled Param.
                    DuerApp.getInstance().setParam(param);
                    mParam = param;
                }
            }
        }
        return mParam;
    }

    /**
     * 调用百度oauth界面
     */
    public static void openBaiduOauth(Activity context, OauthParam param) {
        // 检查回调接口
        ILoginAdaptor loginCallBack = DuerApp.getInstance().getLoginAdaptor();
        // The adaptor is checked first because it is the channel for reporting bad parameters;
        // without one the failure can only be shown as a toast.
        if (loginCallBack == null) {
            ToastUtil.showToast(context, R.string.oauth_need_iloginadaptor);
            return;
        }

        if (context == null) {
            return;
        }

        // 检查数据
        if (param == null || param.isParamEmpty()) {
            // Invalid OAuth parameters go to the adaptor with code 2001 rather than to a toast.
            loginCallBack.onLoginError(2001L, "oauth param is illegal");
            return;
        }

        DuerApp.getInstance().login(context, param);
    }

    /**
     * 设置第三方账号登录的回调
     *
     * @param loginCallBack 回调
     */
    public static void setLoginAdaptor(ILoginAdaptor loginCallBack) {
        DuerApp.getInstance().setLoginAdaptor(loginCallBack);
    }

    /**
     * 同第三方账号授权到百度平台
     *
     * @param context         应用的上下文
     * @param thirdAccountKey 第三方账号
     * @param noticeToken     token
     * @param callback        回调
     */
    public static void thirdOauthToBaidu(Context context, String thirdAccountKey, String noticeToken, IResponseCallback callback) {
        // With no login the request is not sent and the callback is never called, so callers must
        // not wait on it.
        if (!isLogin()) {
            String msg = "please login first!!!";
            ConsoleLogger.logError(DuerSDK.class, msg);
            ToastUtil.showToast(context, "please login baidu first!!");
            return;
        }

        // Sends thirdAccountKey and noticeToken through getUserDetail; the response body is
        // discarded and only success, or the error code and message, reaches the callback.
        new UserApi().getUserDetail(context, thirdAccountKey, noticeToken, new NetResultCallBack() {
            @Override
            public void doSuccess(int requestId, boolean status, Object result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void doError(int requestId, int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 当前账号是否已经登录过
     */
    public static boolean isLogin() {
        return DuerApp.getInstance().isLoggedIn();
    }

    /**
     * 退出当前登录的百度账号
     *
     * @param callback 回调
     */
    public static void logout(Context context, LogoutAccountCallback callback) {
        // The callback must be non-null; it is called directly on the calling thread as soon as
        // DuerApp.logout returns.
        DuerApp.getInstance().logout();
        callback.onComplete();
    }


    /**
     * 切换账号
     *
     * @param dumiUserId 对外的唯一key
     */
    public static boolean switchUserByDumiUid(Context context, String dumiUserId) {
        // An empty id returns false before anything is logged out, so the current account survives
        // a bad call.
        if (TextUtils.isEmpty(dumiUserId)) {
            return false;
        }
        // The current account is logged out before the new one is loaded, so if loadPassCode then
        // fails the caller is left logged out and gets false.
        DuerApp.getInstance().logout();
        // Loads only when logout actually cleared the login; if isLogin is still true, false is
        // returned.
        if (!TextUtils.isEmpty(dumiUserId) && !isLogin()) {
            return DuerApp.getInstance().loadPassCode(dumiUserId);
        }
        return false;
    }

    /**
     * 移除当前的已经登录过的Oauth账号
     *
     * @param dumiUserId 对外的唯一key
     */
    public static boolean deleteUserByDumiUid(Context context, String dumiUserId) {
        if (TextUtils.isEmpty(dumiUserId)) {
            return false;
        }

        return DuerApp.getInstance().removeKey(dumiUserId);
    }

    /**
     * 异步获取当前用户的百度账号信息, 通过回调返回
     */
    public static void asyncGetCurrentBaiduUserInfo(Context context, IGetBaiduUserInfoCallback callback) {
        // With a null callback nothing is fetched, since the result could only be delivered
        // through it.
        if (callback != null) {
            DuerApp.getInstance().fetchBaiduUserInfo(callback);
        }
    }

    /**
     * 设置第三方登录标识
     *
     * @param key 第三方登录 incoming key
     * @return true 设置成功
     */
    public static boolean setThirdLoginKey(String key) {
        // The key is kept only while logged in; an empty key or no login leaves the previous value
        // in place and returns false.
        if (!TextUtils.isEmpty(key) && isLogin()) {
            DuerSDK.thirdLoginKey = key;
            return true;
        }
        return false;
    }

    public static String getThirdLoginKey() {
        return thirdLoginKey;
    }

    /**
     * Static, so one value is shared across the process; nothing in this class clears it on logout
     * or uninitialize.
     */
    private static String thirdLoginKey = null;

    /**
     * 第三方账号取消授权
     *
     * @param context         应用的上下文
     * @param thirdAccountKey 第三方账号
     * @param callback        回调
     */
    public static void unOauthFromBaidu(Context context, String thirdAccountKey, IResponseCallback callback) {
        if (!isLogin()) {
            String msg = "please login first!!!";
            ConsoleLogger.logError(DuerSDK.class, msg);
            ToastUtil.showToast(context, "please login baidu first!!");
            return;
        }

        // Unbinding posts the third account key through postClientBinding; as with binding, the
        // response body is dropped.
        new UserApi().postClientBinding(context, thirdAccountKey, new NetResultCallBack() {
            @Override
            public void doSuccess(int requestId, boolean status, Object result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void doError(int requestId, int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 获取当前账号设备的列表
     *
     * @param clientIds 当前页面需要显示的设备id
     * @param callback  回调
     */
    public static void getDeviceListByClientId(Context context, String[] clientIds, final IDuerListRespCallback callback) {
        if (!isLogin()) {
            String msg = "please login first!!!";
            ConsoleLogger.logError(DuerSDK.class, msg);
            ToastUtil.showToast(context, "please login baidu first!!");
            return;
        }

        // A success with a null result calls neither onSuccess nor onError, so the caller gets no
        // callback in that case.
        new UserApi().getDeviceList(context, clientIds, new NetResultCallBack<JsonObject>() {
            @Override
            public void doSuccess(int requestId, boolean status, JsonObject result) {
                //成功回调
                if (callback != null && result != null) {
                    // The JsonObject is passed on as its JSON text, matching the String parameter
                    // of onSuccess.
                    callback.onSuccess(result.toString());
                }
            }

            @Override
            public void doError(int requestId, int errorCode, String errorMsg) {
                //失败回调
                if (callback != null) {
                    // The int error code is widened to the long parameter of onError.
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 通过deviceId获取Duer device对象
     *
     * @param deviceId   扩展设备Id
     * @param deviceName 扩展设备名字
     * @return 扩展的device对象，如果参数不合法，返回null
     */
    public static DuerDevice getDuerDevice(@NonNull String deviceId, @NonNull String deviceName) {
        // @NonNull is only an annotation, so nulls are still checked at runtime and produce a null
        // return.
        if (deviceId == null || deviceName == null) {
            return null;
        }

        // If the manager already holds a device under this id, that device is returned and
        // deviceName is ignored; otherwise a new device is created and registered.
        DuerDevice device = DuerApp.getInstance().getDeviceManager().getDevice(deviceId);
        if (device == null) {
            device = new DuerDevice(deviceId, deviceName);
            //同时加入map
            DuerApp.getInstance().getDeviceManager().addDevice(device);
        }
        return device;
    }

    /**
     * 返回智能设备扩展的首页
     *
     * @param context 当前的activity
     */
    public static WebViewFragment getSmartHomePage(Activity context) {
        // Returns null instead of a fragment when not logged in, so callers must null-check before
        // adding it to a transaction.
        if (!isLogin()) {
            String msg = "please login first!!!";
            ConsoleLogger.logError(DuerSDK.class, msg);
            ToastUtil.showToast(context, "please login baidu first!!");
            return null;
        }
        return ExtensionIntent.createSmartHomeFragment(context);
    }

    /**
     * 返回商城页面
     */
    public static WebViewFragment getSkillStorePage(Activity context) {
        // Same login guard as the smart-home page; the caller gets null when not logged in.
        if (!isLogin()) {
            String msg = "please login first!!!";
            ConsoleLogger.logError(DuerSDK.class, msg);
            ToastUtil.showToast(context, "please login baidu first!!");
            return null;
        }
        return ExtensionIntent.createSkillShopFragment(context);
    }

    /**
     * 返回音箱资源账号绑定的页面
     */
    public static WebViewFragment getResourceAccountPage(Activity activity) {
        // Same guard again; only the fragment built by ExtensionIntent differs.
        if (!isLogin()) {
            String msg = "please login first!!!";
            ConsoleLogger.logError(DuerSDK.class, msg);
            ToastUtil.showToast(activity, "please login baidu first!!");
            return null;
        }
        return ExtensionIntent.createResourceAccountFragment(activity);
    }

    /**
     * 返回第三方提供的skill对应的页面
     */
    public static WebViewFragment getUnicastPage(Activity activity, String pageCategory, String unicast) {
        // This guard only shows a toast and writes no log entry, unlike the other page getters.
        if (!isLogin()) {
            ToastUtil.showToast(activity, "please login baidu first!!");
            return null;
        }
        // pageCategory and unicast are passed on without being checked.
        return ExtensionIntent.createUnicastWebFragment(activity, pageCategory, unicast);
    }

    /**
     * 获取sdk版本
     */
    public static String getDuerSDKVersion() {
        return Config.getSdkVersion();
    }


    /**
     * 获取app信息
     */
    public static void getAppInfo(Context context, String clientId, final IResponseWithParamCallback<AppInfo> callback) {
        // No login check here, so app info can be requested before any account is logged in.
        new HomeApi().requestAppInfo(context, clientId, new NetResultCallBack<AppInfo>() {
            @Override
            public void doSuccess(int requestId, boolean status, AppInfo result) {
                //成功回调
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void doError(int requestId, int errorCode, String errorMsg) {
                //失败回调
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 关闭所有的sdk输出中log
     *
     * @param isClose true 关闭
     */
    public static void closeAllLogs(boolean isClose) {
        // Inverted because the flag means close: closeAllLogs(true) turns ConsoleLogger off and
        // false turns it back on, including the logError calls in this class.
        ConsoleLogger.setEnabled(!isClose);
    }
}
