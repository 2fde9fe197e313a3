/*
 * Creates request objects for the app. These are an AudioEvent tied to the caller's sn value, and
 * PushEvent or PushEventV2 bodies that carry a message type, the account's device id and access
 * token, and a payload. Each event gets a fresh random UUID as its message id and a pid read from
 * the account's device info, falling back to 8001. The Directive-based overloads wrap each
 * directive in a DCSContent and delegate to the DCSContent-list overload, so the V2 credential
 * checks live in one method. Callers must handle a null return whenever credentials or the payload
 * are missing.
 */
package com.baidu.spil.ai.assistant.protocol;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.AudioEvent;
import com.baidu.spil.sdk.httplibrary.PushEvent;
import com.baidu.spil.sdk.httplibrary.PushEventV2;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.httplibrary.directive.DCSContent;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.network.bean.SpeakerResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Desc：PushEvent生成类
 */

public class PushEventBuilder {

    private static final String TAG = "PushEventBuilder";

    /**
     * 通知app要播放音频
     */
    public static final int GET_AUDIO_MSG_TYPE = 9;
    /**
     * 通知app识别结果错误
     */
    public static final int RECOGNIZE_ERROR_MSG_TYPE = 10;
    /**
     * 通知app结果返回失败
     */
    public static final int RESULT_ERROR_MSG_TYPE = 11;
    /**
     * 反馈给app
     */
    public static final int FEED_BACK_MSG_TYPE = 12;
    /**
     * 发送directive
     */
    public static final int SEND_DIRECTIVE_MSG_TYPE = 6;


    /**
     * Builds an event with message type GET_AUDIO_MSG_TYPE (9). Unlike the push builders it does
     * not read the access token, and it returns the new event on every path, never null.
     */
    public static AudioEvent buildAudioEvent(String sn) {
        String messageId = UUID.randomUUID().toString();
        AudioEvent audioEvent = new AudioEvent();
        audioEvent.setMsgId(messageId);
        audioEvent.setMsgType(GET_AUDIO_MSG_TYPE);
        // A missing device info record or an ASR pid that parseInt rejects sets pid 8001 rather
        // than aborting the event.
        SpeakerResult speakerResult = AccountManager.getInstance()
                .getDeviceInfo();
        if (speakerResult != null) {
            String pid = speakerResult.getAsrPid();
            try {
                int pidNum = Integer.parseInt(pid);
                audioEvent.setPid(pidNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                audioEvent.setPid(8001);
            }
        } else {
            LogUtil.logError(TAG, "pid not set");
            audioEvent.setPid(8001);
        }
        audioEvent.setSn(sn);
        return audioEvent;
    }

    /**
     * 获取push message 事件请求体
     *
     * @param appPushBody 消息内容
     * @return PushEvent
     */
    public static PushEvent buildPushEvent(int msgType, String appPushBody) {
        // Returns null unless an access token bean exists and both the device id and the token are
        // non-empty. For example, an empty device id with a valid token logs "empty deviceId" and
        // returns null, so no event is built with missing credentials.
        AccountManager accountManager = AccountManager.getInstance();
        AccessTokenBean accessTokenBean = accountManager.getAccessTokenBean();
        if (accessTokenBean != null) {
            String deviceId = accountManager.getDeviceId();
            String tokenResult = accessTokenBean.getAccessToken();
            // The two inner checks run separately, so when both values are empty both errors are
            // logged before returning.
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(tokenResult)) {
                if (TextUtils.isEmpty(deviceId)) {
                    LogUtil.logError(TAG, "empty deviceId");
                }
                if (TextUtils.isEmpty(tokenResult)) {
                    LogUtil.logError(TAG, "empty token");
                }
                return null;
            }

            // A new random message id per call, so two events built from the same body still have
            // distinct ids.
            String messageId = UUID.randomUUID().toString();

            PushEvent pushEvent = new PushEvent();
            // Pid is resolved only after the credential check passes; any parse failure or absent
            // device info gives 8001.
            SpeakerResult speakerResult = accountManager.getDeviceInfo();
            if (speakerResult != null) {
                String pid = speakerResult.getAsrPid();
                try {
                    int pidNum = Integer.parseInt(pid);
                    pushEvent.setPid(pidNum);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    pushEvent.setPid(8001);
                }
            } else {
                LogUtil.logError(TAG, "speakerResult is null, pid can not get");
                pushEvent.setPid(8001);
            }
            pushEvent.setMsgId(messageId);
            // msgType is copied as given. The public constants above are the values this class
            // names, for example FEED_BACK_MSG_TYPE is 12.
            pushEvent.setMsgType(msgType);
            pushEvent.setDcsDeviceId(deviceId);
            pushEvent.setDcsToken(tokenResult);
            pushEvent.setAppPushBody(appPushBody);

            return pushEvent;
        } else {
            LogUtil.logError(TAG, "accessTokenBean is empty");
        }

        return null;
    }


    /**
     * Same credential checks and field copying as the String overload, but the body is a list of
     * DCSContent wrappers and the result is a PushEventV2. Both Directive overloads funnel into
     * this method.
     */
    public static PushEventV2 buildPushEvent(int msgType, ArrayList<DCSContent> appPushBody) {
        AccountManager accountManager = AccountManager.getInstance();
        AccessTokenBean accessTokenBean = accountManager.getAccessTokenBean();
        if (accessTokenBean != null) {
            String deviceId = accountManager.getDeviceId();
            String tokenResult = accessTokenBean.getAccessToken();
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(tokenResult)) {
                if (TextUtils.isEmpty(deviceId)) {
                    LogUtil.logError(TAG, "empty deviceId");
                }
                if (TextUtils.isEmpty(tokenResult)) {
                    LogUtil.logError(TAG, "empty token");
                }
                return null;
            }

            String messageId = UUID.randomUUID().toString();

            PushEventV2 pushEvent = new PushEventV2();
            SpeakerResult speakerResult = accountManager.getDeviceInfo();
            if (speakerResult != null) {
                String pid = speakerResult.getAsrPid();
                try {
                    int pidNum = Integer.parseInt(pid);
                    pushEvent.setPid(pidNum);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    pushEvent.setPid(8001);
                }
            } else {
                LogUtil.logError(TAG, "speakerResult is null, pid can not get");
                pushEvent.setPid(8001);
            }
            pushEvent.setMsgId(messageId);
            pushEvent.setMsgType(msgType);
            pushEvent.setDcsDeviceId(deviceId);
            pushEvent.setDcsToken(tokenResult);
            pushEvent.setAppPushBody(appPushBody);

            return pushEvent;
        } else {
            LogUtil.logError(TAG, "accessTokenBean is empty");
        }
        return null;
    }

    public static PushEventV2 buildPushEvent(int msgType, List<Directive> appPushBody) {
        // A null or empty directive list returns null without reading any credentials. Otherwise
        // the cast holds because convert builds an ArrayList for any non-empty input.
        if (appPushBody != null && appPushBody.size() > 0) {
            ArrayList<DCSContent> dcsContents = (ArrayList<DCSContent>) convert(appPushBody);
            return buildPushEvent(msgType, dcsContents);
        }
        return null;
    }


    /**
     * Wraps a single directive in a one-element list. A null directive returns null, as does a
     * failed credential check in the delegate.
     */
    public static PushEventV2 buildPushEvent(int msgType, Directive appPushBody) {
        PushEventV2 pushEventV2 = null;
        if (appPushBody != null) {
            ArrayList<DCSContent> dcsContents = new ArrayList<DCSContent>();
            DCSContent dcsContent = convert(appPushBody);
            dcsContents.add(dcsContent);
            pushEventV2 = buildPushEvent(msgType, dcsContents);
        }
        return pushEventV2;
    }

    /**
     * Nests the directive in a DcsBodyBean inside a DCSContent, which is the element type the V2
     * push body holds; null in gives null out.
     */
    private static DCSContent convert(Directive directive) {
        if (directive != null) {
            DCSContent.DcsBodyBean dcsBodyBean = new DCSContent.DcsBodyBean();
            dcsBodyBean.setDirective(directive);
            DCSContent dcsContent = new DCSContent();
            dcsContent.setDcsContent(dcsBodyBean);
            return dcsContent;
        }
        return null;
    }

    /**
     * Maps each directive through the single-directive convert, keeping order. Null or empty input
     * yields null rather than an empty list, and null elements in a non-empty list become null
     * entries.
     */
    private static List<DCSContent> convert(List<Directive> directiveList) {
        if (directiveList != null && directiveList.size() > 0) {
            List<DCSContent> dcsContents = new ArrayList<DCSContent>();
            for (Directive directive : directiveList) {
                DCSContent DCSContent = convert(directive);
                dcsContents.add(DCSContent);
            }
            return dcsContents;
        }
        return null;
    }
}
