/*
 * Static helpers that connect the account layer with the voice-call SDK. They build the SDK
 * account info from configuration and login data, create or update the SDK session, place outgoing
 * calls and open the call dialog. sdkCreate and sdkUpdateAccount both go through getAccountInfo
 * and return false when it yields null. call registers signalling, starts the SDK call, fills
 * CallRecordUtil's current record and opens PhoneDialogActivity on success.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.AccountInfo;
import com.baidu.speech.spil.sdk.comm.SpeechSpilVoip;
import com.baidu.speech.spil.sdk.comm.UserInfo;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.net.PhoneConfig;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.CallRecordUtil;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;

import java.io.File;

public class PhoneUtils {
    private static final String TAG = PhoneUtils.class.getSimpleName();
    /**
     * Name of the log directory that makePhoneLogFile creates directly under the external storage
     * root.
     */
    private static final String PATH = "bdspile2e";

    /**
     * 跳转并打开电话界面
     */
    public static void toPhoneDialogActivity(Context context) {
        Intent intent = new Intent(context, PhoneDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because PhoneService calls this with a service context,
        // which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
    呼叫端
     */
    public static void call(Context context, String name, String phone) {



        // Signalling is registered again before each call when the user is logged in; the call is
        // attempted even when the user is not logged in.
        if (AccountManager.getInstance().isLoggedIn()) {
            SpeechSpilVoip.sdkRegiste();
        }
        // The phone string fills both fields of UserInfo.
        UserInfo userInfo = new UserInfo(phone, phone);

        PhoneState.getInstance().setCall(true);

        String brand = Build.BRAND;
        LogUtil.logError(TAG, "brand " + brand);
        // For one device brand only, matched case-insensitively, the audio mode is switched to
        // MODE_IN_COMMUNICATION before the call is placed.
        if(!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("Lenovo")){
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        boolean callResult = SpeechSpilVoip.sdkMakeCall(userInfo);
        LogUtil.logError(TAG, "userInfo " + userInfo.toString() + "callResult " + callResult);
        // On success a new record of type 1 and device type 1 is started and the dialog opened. On
        // failure only a toast is shown, and PhoneState keeps isCall true with no call name set.
        if (callResult) {
            CallRecordUtil.getRecord().setStartDate(System.currentTimeMillis());
            CallRecordUtil.getRecord().setType(1);
            CallRecordUtil.getRecord().setDeviceType(1);
            CallRecordUtil.getRecord().setName(name);
            CallRecordUtil.getRecord().setPhone(phone);
            toPhoneDialogActivity(context);
            PhoneState.getInstance().setCallName(name);
        }else{
            ToastUtil.showToast(context.getString(R.string.phone_call_tips));
        }

    }


    /**
     * Stores the current access token under "pref_account_token" when logged in; any exception is
     * printed and ignored.
     */
    public static void setToken() {
        try {
            if (AccountManager.getInstance().isLoggedIn()) {
                String token = AccountManager.getInstance().getAccessToken2();
                PreferenceSetting.setString(ASApplication.getAppContext(), "pref_account_token", token);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns false without touching the SDK when no user is logged in or the account info cannot
     * be built; the server URL is passed together with its length.
     */
    public static boolean sdkCreate() {

        boolean result = false;
        if (AccountManager.getInstance().isLoggedIn()) {
            Context context = ASApplication.getAppContext();
            String url = PhoneConfig.VOIP.getServerUrl();
            AccountInfo accountInfo = getAccountInfo();
            if (accountInfo != null) {
                result = SpeechSpilVoip.sdkCreate(0, url, url.length(), accountInfo, context);
                LogUtil.logError(TAG, "accountInfo " + accountInfo.toString());
            } else {
                LogUtil.logError(TAG, "sdkCreate accountInfo null");
            }
        }
        return result;
    }

    /**
     * 根据当前配置和账号生成SDK账号信息，解析失败时返回null
     */
    private static AccountInfo getAccountInfo() {
        AccountInfo accountInfo = null;
        String productId = PhoneConfig.VOIP.getAccountUserDevType();
        String userDevType = PhoneConfig.VOIP.getAccountSystemType();
        String serviceIp = PhoneConfig.VOIP.getServerIp();
        String servicePort = PhoneConfig.VOIP.getServerPort();
        String mcuIp = PhoneConfig.VOIP.getMediaIp();
        String mcuPort = PhoneConfig.VOIP.getMediaPort();
        String token = AccountManager.getInstance().getAccessToken2();
        String uuid = PhoneConfig.VOIP.getDeviceId();
        String phone = PhoneAccount.getInstance().getPhone();
        UserInfo userInfo = new UserInfo(phone, phone);
        // Each numeric setting goes through Integer.valueOf, so a null or non-numeric value, e.g.
        // a port of "abc", throws NumberFormatException. The exception is caught and leaves
        // accountInfo null.
        try {
            String pid = String.valueOf(8001);
            String sysType = AccountManager.getInstance().getDeviceId();
            accountInfo = new AccountInfo(Integer.valueOf(pid), Integer.valueOf(productId), Integer.valueOf(userDevType),
                    serviceIp, Integer.valueOf(servicePort), mcuIp, Integer.valueOf(mcuPort), token, sysType, uuid, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountInfo;
    }


    public static boolean sdkUpdateAccount(){

        // Builds fresh account info on each call, so a changed token or configuration reaches the
        // SDK.
        AccountInfo accountInfo = getAccountInfo();
        LogUtil.logError(TAG, "sdkUpdateAccount accountInfo " + accountInfo);
        boolean result = false;
        if(accountInfo != null){
            result = SpeechSpilVoip.sdkUpdateAccount(accountInfo);
        }else{
            LogUtil.logError(TAG, "sdkUpdateAccount accountInfo null");
        }

        return result;
    }
    public static boolean makePhoneLogFile() {
        // Returns true when the directory already exists; otherwise it returns the result of
        // mkdir, which creates only this one level and returns false if it cannot.
        File f = new File(Environment.getExternalStorageDirectory(), PATH);
        return !f.exists() ? f.mkdir() : true;
    }
}
