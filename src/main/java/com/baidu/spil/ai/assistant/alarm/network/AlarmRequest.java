/*
 * Builds the JSON requests that list, create, delete and edit alarms and reminders, and returns
 * them as Retrofit calls. Each public method puts a namespace and event name into a Header and
 * pairs it with a payload to make an Event. It then hands the Event to one of two private senders.
 * Both senders wrap the event in an AlarmEvent with a pid, the token and device id from
 * HeaderInterceptor, and one PhoneState client context, and serialize it with Gson. Alarm requests
 * are posted through postJsonBody and return raw ResponseBody calls. Reminder requests go through
 * postAlarmJson and return calls typed as AlarmResponseBean.
 */
package com.baidu.spil.ai.assistant.alarm.network;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.alarm.AlarmItem;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.alarm.AlarmEvent;
import com.baidu.spil.sdk.httplibrary.alarm.AlarmResponseBean;
import com.baidu.spil.sdk.httplibrary.alarm.Constants;
import com.baidu.spil.sdk.httplibrary.alarm.DeleteAlarmPayload;
import com.baidu.spil.sdk.httplibrary.alarm.EditAlarmPayload;
import com.baidu.spil.sdk.httplibrary.alarm.SetAlarmPayload;
import com.baidu.spil.sdk.httplibrary.alarm.ViewAlarmPayload;
import com.baidu.spil.sdk.httplibrary.bean.AlarmBean;
import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContext;
import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContextHeader;
import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContextPayload;
import com.baidu.spil.sdk.httplibrary.directive.Event;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AlarmRequest {

    /**
     * Shared singleton that supplies the token and device id at send time and is also given to the
     * CoreRetrofitCall.
     */
    private HeaderInterceptor headerInterceptor;
    private CoreRetrofitCall retrofitCall;

    private Gson gson;

    public AlarmRequest() {
        headerInterceptor = HeaderInterceptor.getInstance();
        retrofitCall = new CoreRetrofitCall(headerInterceptor);
        gson = new Gson();
    }

    /**
     * Sends an empty view payload. viewReminder reuses the same payload type and changes only the
     * event name.
     */
    public Call<ResponseBody> viewAlarm() {
        Header header = new Header("ai.e2edueros.device_interface.alerts", Constants.Events.ViewAlarm.NAME);
        ViewAlarmPayload viewAlarmPayload = new ViewAlarmPayload();
        Event event = new Event(header, viewAlarmPayload);
        return sendAlarmEvent(event);
    }

    public Call<ResponseBody> setAlarm(AlarmItem alarmItem){
        Header header = new Header("ai.e2edueros.device_interface.alerts", Constants.Events.SetAlarm.NAME);
        SetAlarmPayload setAlarmPayload = new SetAlarmPayload();
        // Converts the item first and copies only date, repeat, time and token into the payload.
        // setReminder copies these four fields plus the event.
        AlarmBean alarmBeen = AlarmItem.toAlarmBean(alarmItem);
        setAlarmPayload.setDate(alarmBeen.getDate());
        setAlarmPayload.setRepeat(alarmBeen.getRepeat());
        setAlarmPayload.setTime(alarmBeen.getTime());
        setAlarmPayload.setToken(alarmBeen.getToken());
        Event event = new Event(header, setAlarmPayload);
        return sendAlarmEvent(event);
    }

    /**
     * The payload gets a token list only when the list is non-null and non-empty. Otherwise the
     * delete event is sent with no tokens set.
     */
    public Call<ResponseBody> deleteAlarms(List<AlarmItem> alarmItems){
        Header mHeader = new Header("ai.e2edueros.device_interface.alerts", Constants.Events.DeleteAlarm.NAME);
        DeleteAlarmPayload mDeleteAlarmPayload = new DeleteAlarmPayload();
        // A null token from an item is added to the list as is.
        if(alarmItems != null && alarmItems.size() > 0) {
            List<String> alarmTokens = new ArrayList<String>();
            for (AlarmItem item : alarmItems) {
                alarmTokens.add(item.getToken());
            }
            mDeleteAlarmPayload.setAllTokens(alarmTokens);
        }
        Event event = new Event(mHeader, mDeleteAlarmPayload);
        return sendAlarmEvent(event);
    }

    /**
     * Both the old and the new item are converted in full, so the edit event carries the complete
     * before and after beans.
     */
    public Call<ResponseBody> editAlarm(AlarmItem fromItem, AlarmItem toItem){
        Header header = new Header("ai.e2edueros.device_interface.alerts", Constants.Events.EditAlarm.NAME);
        EditAlarmPayload editAlarmPayload = new EditAlarmPayload();
        editAlarmPayload.setFrom(AlarmItem.toAlarmBean(fromItem));
        editAlarmPayload.setTo(AlarmItem.toAlarmBean(toItem));
        Event event = new Event(header, editAlarmPayload);
        return sendAlarmEvent(event);
    }

    public Call<AlarmResponseBean> viewReminder() {
        Header header = new Header("ai.e2edueros.device_interface.alerts", Constants.Events.ViewReminder.NAME);
        ViewAlarmPayload viewAlarmPayload = new ViewAlarmPayload();
        Event event = new Event(header, viewAlarmPayload);
        return sendReminderEvent(event);
    }

    /**
     * Builds the token list the same way as deleteAlarms, but posts through the reminder sender.
     */
    public Call<AlarmResponseBean> deleteReminders(List<AlarmItem> alarmItems) {
        Header mHeader = new Header("ai.e2edueros.device_interface.alerts",
                Constants.Events.DeleteReminder.NAME);
        DeleteAlarmPayload mDeleteAlarmPayload = new DeleteAlarmPayload();
        if(alarmItems != null && alarmItems.size() > 0) {
            List<String> alarmTokens = new ArrayList<String>();
            for (AlarmItem item : alarmItems) {
                alarmTokens.add(item.getToken());
            }
            mDeleteAlarmPayload.setAllTokens(alarmTokens);
        }
        Event event = new Event(mHeader, mDeleteAlarmPayload);
        return sendReminderEvent(event);
    }

    public Call<AlarmResponseBean> setReminder(AlarmItem alarmItem) {
        Header header = new Header("ai.e2edueros.device_interface.alerts",
                Constants.Events.SetReminder.NAME);
        SetAlarmPayload setAlarmPayload = new SetAlarmPayload();
        AlarmBean alarmBeen = AlarmItem.toAlarmBean(alarmItem);
        setAlarmPayload.setDate(alarmBeen.getDate());
        setAlarmPayload.setRepeat(alarmBeen.getRepeat());
        setAlarmPayload.setTime(alarmBeen.getTime());
        setAlarmPayload.setToken(alarmBeen.getToken());
        // This is the only payload field that setReminder copies and setAlarm does not.
        setAlarmPayload.setEvent(alarmBeen.getEvent());
        Event event = new Event(header, setAlarmPayload);
        return sendReminderEvent(event);
    }

    public Call<AlarmResponseBean> editReminder(AlarmItem fromItem, AlarmItem toItem) {
        Header header = new Header("ai.e2edueros.device_interface.alerts",
                Constants.Events.EditReminder.NAME);
        EditAlarmPayload editAlarmPayload = new EditAlarmPayload();
        editAlarmPayload.setFrom(AlarmItem.toAlarmBean(fromItem));
        editAlarmPayload.setTo(AlarmItem.toAlarmBean(toItem));
        Event event = new Event(header, editAlarmPayload);
        return sendReminderEvent(event);
    }

    /**
     * The token and device id are read from the interceptor at call time, not at construction. A
     * later login therefore changes requests built after it.
     */
    private Call<ResponseBody> sendAlarmEvent(Event event) {
        AlarmEvent alarmEvent = new AlarmEvent();
        SpeakerResult speakerResult = AccountManager.getInstance().getDeviceInfo();
        if (speakerResult != null) {
            String asrPid = speakerResult.getAsrPid();
            try {
                // Integer.parseInt throws NumberFormatException for null, empty or non-numeric
                // text, so each of these cases gets pid 8001. So does a null device info.
                int i = Integer.parseInt(asrPid);
                alarmEvent.setPid(i);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                alarmEvent.setPid(8001);
            }
        }
        else {
            LogUtil.logError("AlarmRequest", "speakerResult is null, pid can not get");
            alarmEvent.setPid(8001);
        }
        Headers headers = headerInterceptor.getHeaders();
        alarmEvent.setAuthorization(headers.getToken());
        alarmEvent.setDeviceId(headers.getDeviceId());
        // Each sent event gets an empty dialog request id. This changes the Event object that the
        // caller passed in.
        event.getHeader().setDialogRequestId("");
        alarmEvent.setEvent(event);
        // A single client context is attached: a PhoneState header under the alerts namespace with
        // an empty payload.
        ClientContext ccObj = new ClientContext();
        ClientContextHeader ccHeader = new ClientContextHeader("ai.e2edueros.device_interface.alerts",
                Constants.ClientContext.PhoneState.NAME);
        ClientContextPayload ccPayload = new ClientContextPayload();
        ccObj.setHeader(ccHeader);
        ccObj.setPayload(ccPayload);
        List<ClientContext> clientContexts = new ArrayList<>();
        clientContexts.add(ccObj);
        alarmEvent.setClientContext(clientContexts);
        // The request is only built here. The returned Call does nothing until the caller executes
        // or enqueues it.
        return retrofitCall.postJsonBody(gson.toJson(alarmEvent));
    }

    /**
     * Builds the same envelope as sendAlarmEvent, step for step, and differs only in the logging
     * and the post method.
     */
    private Call<AlarmResponseBean> sendReminderEvent(Event event) {
        AlarmEvent alarmEvent = new AlarmEvent();
        SpeakerResult speakerResult = AccountManager.getInstance().getDeviceInfo();
        if (speakerResult != null) {
            String asrPid = speakerResult.getAsrPid();
            try {
                int i = Integer.parseInt(asrPid);
                alarmEvent.setPid(i);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                alarmEvent.setPid(8001);
            }
        }
        else {
            LogUtil.logError("AlarmRequest", "speakerResult is null, pid can not get");
            alarmEvent.setPid(8001);
        }
        Headers headers = headerInterceptor.getHeaders();
        alarmEvent.setAuthorization(headers.getToken());
        alarmEvent.setDeviceId(headers.getDeviceId());
        event.getHeader().setDialogRequestId("");
        alarmEvent.setEvent(event);
        ClientContext ccObj = new ClientContext();
        ClientContextHeader ccHeader = new ClientContextHeader("ai.e2edueros.device_interface.alerts",
                Constants.ClientContext.PhoneState.NAME);
        ClientContextPayload ccPayload = new ClientContextPayload();
        ccObj.setHeader(ccHeader);
        ccObj.setPayload(ccPayload);
        List<ClientContext> clientContexts = new ArrayList<>();
        clientContexts.add(ccObj);
        alarmEvent.setClientContext(clientContexts);
        String request = gson.toJson(alarmEvent);
        // 只记录事件内容，不记录携带授权信息的完整请求
        LogUtil.logDebug("ReminderEditActivity", "request=" + gson.toJson(event));
        // postAlarmJson returns a call that is typed to AlarmResponseBean, unlike the raw body
        // from postJsonBody.
        return retrofitCall.postAlarmJson(request);
    }
}
