/*
 * Receives push service callbacks and turns them into app actions. A successful bind stores the
 * channel id in ChannelIdManager, while a failed bind asks PushSDKHelper to start the service
 * again. Pass-through messages and arriving notifications both reach the static handleMessage. It
 * reads an integer "type" from a JSON object and then forwards content to the UI, logs the user
 * out, or shows or defers the add-contact dialog. Clicked notifications go to handleClickMessage,
 * which uses the same type field to decide which screen to open; the public static
 * loggedOutByOtherDevice flag is the only state kept here.
 */
package com.baidu.spil.ai.assistant.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.activity.AddContactDialogActivity;
import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.splash.LauncherActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 */
public class BDPushMessageReceiver extends PushMessageReceiver {

    /**
     * TAG to Log
     */
    public static final String TAG = BDPushMessageReceiver.class.getSimpleName();

    //是否已离线，被其他设备登录
    public static boolean loggedOutByOtherDevice = false;

    /**
     * 绑定请求的结果回调。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示成功。
     * @param appid 应用id
     * @param userId 应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The channel id is only stored here, not uploaded; ChannelIdManager.uploadChannelId sends
        // it when called while a user is logged in. A failed bind counts as one failure in
        // PushSDKHelper, which stops restarting once ten failures have been counted.
        String responseString = "onBind code=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.e(TAG, responseString);
        LogUtil.logError(TAG, "bindType = " + PushManager.getBindType(context));

        if (errorCode == 0) {
            Log.e(TAG, "绑定成功");
            ChannelIdManager.getInstance().setChannelId(channelId);
        } else {
            Log.e(TAG, "绑定失败，code = " + errorCode);
            PushSDKHelper.startPush(context, false);
        }
        LogUtil.logError(TAG, "enabledPush = " + PushManager.isPushEnabled(context));
        // The statistics service receives the channel id on both success and failure.
        StatService.setPushId(context, MtjConfig.PushPlatform.BAIDUYUN, channelId);
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context 上下文
     * @param message 推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        // The raw bytes, taken in the platform's default charset, are decoded both as GB2312 and
        // as UTF-8 purely for logging; neither result is used afterwards.
        byte[] bytes = message.getBytes();
        LogUtil.logError(TAG, new String(bytes, Charset.forName("GB2312")));
        LogUtil.logError(TAG, new String(bytes, Charset.forName("UTF-8")));

        String messageString = "透传消息 onMessage= " + message;
        Log.e(TAG, messageString);
        Log.e(TAG, "current time is " + System.currentTimeMillis());
        Log.d(TAG, "customContentString = " + customContentString);
        if (TextUtils.isEmpty(message)) {
            LogUtil.logError(TAG, "onMessage message is empty");
            return;
        }
        try {
            JSONObject messageObject;
            JSONObject contentObject;
            // The message must be a JSON object holding an object under "custom_content". A
            // missing key or a non-object value makes getJSONObject throw JSONException, which is
            // logged below, so only that inner object is handed on.
            messageObject = new JSONObject(message);
            contentObject = messageObject.getJSONObject("custom_content");
            if (contentObject != null) {
                // Title and description are null on this path, so a type 10 message arriving here
                // shows or queues the dialog with no tips text.
                handleMessage(context, contentObject.toString(), null, null, customContentString);
            } else {
                LogUtil.logError(TAG, "contentObject = null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.logError(TAG, "onMessage jsonexceptions");
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\""
                + title + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);

        // Here the custom content itself is the JSON to dispatch; a null or non-JSON string fails
        // inside handleMessage and is only logged.
        handleMessage(context, customContentString, title, description, null);
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);

        // Clicks are dispatched separately from arrival, so the same type can cause one action
        // when the notification arrives and another when it is tapped.
        handleClickMessage(context, customContentString, title, description, customContentString);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码
     * @param sucessTags 设置成功的tag
     * @param failTags 设置失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags code=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.e(TAG, responseString);
        LogUtil.logError(TAG, "enabledPush = " + PushManager.isPushEnabled(context));
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码
     * @param sucessTags 成功删除的tag
     * @param failTags 删除失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags code=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码
     * @param tags 当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags code=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);

    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示解绑定成功。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind code=" + errorCode + " requestId = " + requestId;
        Log.d(TAG, responseString);
        if (errorCode == 0) {
            Log.d(TAG, "解绑成功");
        }
    }

    /**
     * The static flag is set before logout runs, and nothing in this class resets it to false.
     */
    private static void logoutOtherDevice(Context context) {
        loggedOutByOtherDevice = true;
        AccountManager.getInstance().logout(AccountManager.LogoutType.OTHER_DEVICE_LOGIN);
    }

    /**
     * Forwards the content array text to the UI under the ui_info_append event.
     */
    private static void updateInfoflow(String content) {
        LogUtil.logDebug(TAG, "updateInfoflow \n" + content);
        UIUtil.notifyUI("ui_info_append", content);
    }

    private static void updateLeaveMsg(String content) {
        LogUtil.logDebug(TAG, "updateLeaveMsg \n" + content);
        UIUtil.notifyUI("update_leave_msg", content);
    }

    /**
     * Static, so callers without a receiver instance can dispatch the same payloads. A missing or
     * JSON-null "type" stops early; getInt accepts a number or a numeric string and throws
     * otherwise. Types other than the listed cases are ignored. Exceptions, such as one from a
     * missing content field, are caught and logged, so they never reach the caller.
     */
    public static void handleMessage(Context context, String detailString, String title,
                       String description, String customContentString) {
        try {
            JSONObject jsonObject = new JSONObject(detailString);
            if (jsonObject.isNull("type")) {
                LogUtil.logError(TAG, "handleMessage KEY_TYPE is null");
                return;
            }
            int type = jsonObject.getInt("type");
            switch (type) {
                case 1:
                    // Type 1 needs "content" to be a JSON array; it is re-serialized as array
                    // text, the same shape that MessageParserFactory.parser reads.
                    updateInfoflow(jsonObject.getJSONArray("content").toString());
                    break;
                case 2:
                    logoutOtherDevice(context);
                    break;
                case 3:
                    // isNull is true both for an absent key and for an explicit JSON null; a
                    // present value that is not an object still throws in getJSONObject.
                    if (!jsonObject.isNull("content")) {
                        updateLeaveMsg(jsonObject.getJSONObject("content")
                                .toString());
                    } else {
                        LogUtil.logError(TAG, "handleMessage leave msg content is null");
                    }
                    break;
                // Types 6 and 7 read no payload; they only raise the matching UI event.
                case 6:
                    LogUtil.logError(TAG, "handleMessage  TYPE_COMM_BIND");
                    UIUtil.notifyUI("update_communicate_bind", "TYPE_COMM_BIND");
                    break;
                case 7:
                    LogUtil.logError(TAG, "handleMessage  TYPE_COMM_UNBIND");
                    UIUtil.notifyUI("update_communicate_unbind", "TYPE_COMM_UNBIND");
                    break;
                // Type 9 does nothing on arrival; its action happens only when the notification is
                // clicked.
                case 9:
                    LogUtil.logDebug(TAG, "TYPE_DEVICE_UNBIND");
                    break;
                case 10:
                    LogUtil.logError(TAG, "handleMessage TYPE_ADD_CONTRACT  " +
                            detailString + " description " + description);
                    // In the foreground the dialog opens at once with the description as its tips;
                    // in the background the request is stored as pending in MyLifecycleHandler
                    // instead of being shown.
                    if (MyLifecycleHandler.getInstance().isInForeground()) {
                        Intent intent = new Intent(context, AddContactDialogActivity.class);
                        intent.putExtra("add_tips", description);
                        // A receiver context is not an Activity, so starting an activity from it
                        // requires FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        MyLifecycleHandler.getInstance().setPendingAddContact(true, description);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(TAG, "handleMessage error");
        }
    }

    /**
     * Extract fields from provided message and perform corresponding operations.
     *
     * @param context the context
     * @param detailString the detailed message
     * @param title the message title
     * @param description the message description
     * @param customContentString the custom message
     */
    public void handleClickMessage(Context context, String detailString, String title,
                                   String description, String customContentString) {
        // Parses and validates the type exactly like handleMessage, but acts only for types 3, 9,
        // 10 and 2, and it opens screens rather than updating data.
        try {
            JSONObject jsonObject = new JSONObject(detailString);
            if (jsonObject.isNull("type")) {
                LogUtil.logError(TAG, "handleMessage KEY_TYPE is null");
                return;
            }
            int type = jsonObject.getInt("type");
            switch (type) {
                case 3:
                    // An implicit intent built from an action string, so it opens whatever
                    // activity declares that action.
                    Intent intent = new Intent("com.baidu.spil.ai.assistant.me.leaveMsgActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 9:
                    LogUtil.logDebug(TAG, "handleClickMessage TYPE_DEVICE_UNBIND");
                    Intent loginIntent = new Intent(context, LauncherActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(loginIntent);
                    break;
                case 10:
                    LogUtil.logError(TAG, "handleClickMessage TYPE_ADD_CONTRACT  "
                            + detailString + " description " + description);
                    // Nothing is launched by a tap in the foreground, because handleMessage opens
                    // the dialog on arrival while the app is in the foreground; a tap in the
                    // background opens it now with the description as tips.
                    if (MyLifecycleHandler.getInstance().isInForeground()) {
                        LogUtil.logError(TAG, "handleClickMessage TYPE_ADD_CONTRACT isApplicationInForeground");

                    } else {
                        Intent addIntent = new Intent(context, AddContactDialogActivity.class);
                        addIntent.putExtra("add_tips", description);
                        addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(addIntent);
                        // Shown now, so it is no longer pending for the main screen.
                        MyLifecycleHandler.getInstance().setPendingAddContact(false, null);
                    }
                    break;
                case 2:
                    // A type 2 tap reopens the launcher only from the background; in the
                    // foreground nothing is started.
                    if (!MyLifecycleHandler.getInstance().isInForeground()) {
                        Intent intent0 = new Intent(context, LauncherActivity.class);
                        intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent0);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(TAG, "handleMessage error");
        }
    }
}
