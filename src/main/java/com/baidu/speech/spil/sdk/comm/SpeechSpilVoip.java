/*
 * Bridges the Java app and the native calling SDK: static native methods create, register, place,
 * answer, hang up and configure calls, and static callbacks turn native status reports into app
 * events. Each of the nine callbacks packs its arguments into a Bundle under PhoneConstants.Phone
 * keys and posts exactly one PhoneEvent, tagged with a CallbackType, on the "phone_state" channel
 * through UIUtil.postEvent. onJoinConfStatus and onNetworkStatusChanged also post a readable line
 * on "ui_info_phone_append" using PhoneConstants.getInfo, which gives null text unless initInfoMap
 * has run.
 */
package com.baidu.speech.spil.sdk.comm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.baidu.speech.spil.sdk.comm.PhoneConstants.Phone;
import com.baidu.speech.spil.sdk.comm.phone.CallbackType;
import com.baidu.speech.spil.sdk.comm.phone.PhoneEvent;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.ai.assistant.util.Utils;

/**
 * sdk SpeechSpilVoip
 */
@Keep //keep method, other no proguard
public class SpeechSpilVoip {
    public static final String TAG = SpeechSpilVoip.class.getSimpleName();

    /**
     * Takes the signalling address separately and the full AccountInfo as well, along with an
     * Android Context.
     */
    public static native boolean sdkCreate(int userDevType, String signalIp, int signalPort, AccountInfo usrInfo, Context ctx);

    public static native boolean sdkDestory();

    public static native boolean sdkRegiste();

    public static native boolean sdkUnRegiste();

    /**
     * Accept, hang up, cancel and reject all identify the call by the index that onIncomingCall
     * reports under CALL_INDEX.
     */
    public static native boolean sdkAcceptCall(int callIndex);

    public static native boolean sdkHangupCall(int callIndex);

    public static native boolean sdkMakeCall(UserInfo usrInfo);

    public static native boolean sdkCancelCall(int callIndex);

    public static native boolean sdkRejectCall(int callIndex);

    public static native boolean sdkUpdateAccount(AccountInfo acountInfo);

    public static native boolean sdkaudiomute(boolean mute);

    public static native boolean sdkaudiospeakerout(boolean speakerOut);

    public static native boolean sdkUpdateUrl(String ip, int port);

    public static native boolean setJNIEnvForCallback(Object o);


    /**
     * register callback
     */
    public static void onRegistStatus(int status) {
        LogUtil.logError(TAG, "onRegisterStatus : " + status);
        Bundle bundle = new Bundle();
        bundle.putInt(Phone.STATE, status);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_SIGNAL_REGISTED_STATUS_CALL_BACK, bundle));
    }

    /**
     * callback
     */
    public static void onUnregistStatus(int status) {
        // Logged twice, once through Utils.printMessage and once at error level, before the event
        // is posted.
        Utils.printMessage("onUnregisterStatus : " + status);
        LogUtil.logError(TAG, "onUnregisterStatus : " + status);
        Bundle bundle = new Bundle();
        bundle.putInt(Phone.STATE, status);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_SIGNAL_UNREGISTED_CALL_BACK, bundle));
    }


    /**
     * on incall
     */
    public static void onIncomingCall(int state, String name) {
        Bundle bundle = new Bundle();
        // The first argument is stored as the call index, not as a state, despite its parameter
        // name.
        bundle.putInt(Phone.CALL_INDEX, state);
        bundle.putString(Phone.REMOTE_USER_NAME, name);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_INCOMING_CALL_CALL_BACK, bundle));
    }

    /**
     * call callback
     */
    public static void onJoinConfStatus(int status, String userName) {
        // For a status with no map entry, such as 100, the posted text reads "onJoinConfStatus
        // :null".
        UIUtil.postEvent("ui_info_phone_append", "onJoinConfStatus :" + PhoneConstants.getInfo(status));
        Bundle bundle = new Bundle();
        bundle.putInt(Phone.STATE, status);
        // The user name goes under CALL_SN, not REMOTE_USER_NAME, so readers must fetch it with
        // that key.
        bundle.putString(Phone.CALL_SN, userName);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_JOIN_CONF_STATUS_CALL_BACK, bundle));
    }


    public static void onNetworkStatusChanged(int status) {
        // Network statuses are looked up in the same code table as join statuses, so status 6
        // shows the text stored for 6.
        UIUtil.postEvent("ui_info_phone_append", "onNetworkStatusChanged :" + PhoneConstants.getInfo(status));
        Bundle bundle = new Bundle();
        bundle.putInt(Phone.STATE, status);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_NETWORK_STATUS_CHANGED_CALL_BACK, bundle));
    }


    /**
     * leave call
     */
    public static void onLeaveConfStatus(int status) {
        Bundle bundle = new Bundle();
        // Compare the posted status with StateLeaveConf, where 0 is success and 2 failure.
        bundle.putInt(Phone.STATE, status);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_LEAVE_CONF_STATUS_CALL_BACK, bundle));
    }

    /***
     * party
     */
    public static void onPartyStatus(int status, String remoteUser) {
        Bundle bundle = new Bundle();
        // Compare with StateOnParty: 1 online, 0 offline.
        bundle.putInt(Phone.STATE, status);
        bundle.putString(Phone.PARTY_USER_NAME, remoteUser);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_PARTY_STATUS_CHANGED_CALL_BACK, bundle));
    }


    /**
     * onMediaStopped
     */
    public static void onMediaStopped(int bTimeout) {
        //更新ui
        Bundle bundle = new Bundle();
        // The timeout flag is passed as an int and stored as-is under TIMEOUT.
        bundle.putInt(Phone.TIMEOUT, bTimeout);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_MEDIA_STOP_CALL_BACK, bundle));
    }

    /**
     * onSpeakerChanged
     */
    public static void onSpeakerChanged(int count, long[] userIds) {
        Bundle bundle = new Bundle();
        // count and the id array are stored separately and are not checked against each other, so
        // readers should not assume count equals userIds.length.
        bundle.putInt(Phone.COUNT, count);
        bundle.putLongArray(Phone.USER_ID, userIds);
        UIUtil.postEvent("phone_state", new PhoneEvent(CallbackType.ON_SPEAKER_CHANGED_CALL_BACK, bundle));
    }
}
